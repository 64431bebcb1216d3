/*
 * Runs a translation when the translate button is pressed: it hides the keyboard, reads the
 * trimmed input, maps the two spinner positions to language codes and starts a
 * FragmentTranslateTask with (source, target, text). The Handler created here is shared with that
 * task, so results are posted back to the thread that built this listener.
 */
package app.favorites;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eltetec.ecdict.util.AppUtils;

// Start translation task when user click translation button
class TranslateClickListener implements View.OnClickListener {

  final TranslationFragment fragment;
  Handler handler;

  TranslateClickListener(TranslationFragment fragment) {
    super();
    this.fragment = fragment;
    this.handler = new Handler();
  }

  @Override
  public void onClick(View v) {
    // Hide the on-screen keyboard
    InputMethodManager imm =
        (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(fragment.inputText.getWindowToken(), 0);
    String srctext = fragment.inputText.getText().toString().trim();
    // Blank or whitespace-only input starts no task.
    if (srctext.length() == 0) return;
    AsyncTask translateTask = new FragmentTranslateTask(this, fragment.getActivity());
    String lgs = TranslationFragment.SOURCE_LANG_CODES[fragment.sourceSpinner.getPosition()];
    String lgd = TranslationFragment.TARGET_LANG_CODES[fragment.targetSpinner.getPosition()];
    // Target position 0 is Chinese; instead of the plain "zh" from the table, the app setting
    // picks the traditional or the simplified code.
    if (fragment.targetSpinner.getPosition() == 0) {
      lgd = AppSettings.isTraditionalChinese() ? AppUtils.CHINESE_TRADITIONAL : AppUtils.CHINESE_SIMPLIFIED;

    }
    translateTask.execute(lgs, lgd, srctext);
  }
}
