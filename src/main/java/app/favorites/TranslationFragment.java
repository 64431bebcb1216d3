/*
 * Screen for translating free text between eleven languages, with an extra detect option on the
 * source side. onViewCreated finds the views, restores the last spinner positions from the
 * "tran_lang" preferences and attaches every button listener; onPause writes those positions back.
 * Translation is delegated to TranslateClickListener, whose task updates resultText and the result
 * buttons through package-visible fields. Voice input comes back through onActivityResult, which
 * fills the input box and presses the translate button.
 */
package app.favorites;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.common.ecdict.SpinnerButton;
import com.eltetec.ecdict.R;
import com.eltetec.ecdict.util.AudioPlayTask;

import java.util.ArrayList;
import java.util.List;

public class TranslationFragment extends Fragment {

    /**
     * Indexed by source spinner position. Entry 0 is "auto", so each language sits one index
     * higher here than in TARGET_LANG_CODES: "en" is 2 here and 1 there. The swap button depends
     * on this offset of one.
     */
    static final String[] SOURCE_LANG_CODES = {"auto", "zh", "en", "fr", "es", "ru", "ar", "de", "ja", "pt", "hi", "ko"};
  /**
   * Labels for the target spinner, matching TARGET_LANG_CODES index by index.
   */
  private static final String[] TARGET_LANG_NAMES = {"中 文", "English", "Français", "Español", "Русский", "العربية", "Deutsch", "日本語", "Português", "हिंदी/粤", "한국어"};
  static final String[] TARGET_LANG_CODES = {"zh", "en", "fr", "es", "ru", "ar", "de", "ja", "pt", "hi", "ko"};
  /**
   * Not final because onViewCreated replaces entry 0 with the localized detect label; the other
   * entries match SOURCE_LANG_CODES index by index.
   */
  private static String[] SOURCE_LANG_NAMES = {"[ Detect ]", "中 文", "English", "Français", "Español", "Русский", "العربية", "Deutsch", "日本語", "Português", "हिंदी/粤", "한국어"};
  private ImageButton translateButton;   // Translate button
  private ImageButton swapButton;  //Swap languages button
  private ImageButton recordButton;  // Voice input button
  private ImageButton speakInputButton; // Speak input string button
  private ImageButton copyInputButton;  // Copy input string button
  /**
   * Package-visible so ShowResultRunnable and ShowErrorRunnable can enable or disable them.
   */
  ImageButton speakResultButton; // Speak result string button
  ImageButton copyResultButton; // Copy result string button

  /**
   * Read by TranslateClickListener to choose the language codes for each request.
   */
  SpinnerButton sourceSpinner; // Spinner button for selecting source language
  SpinnerButton targetSpinner; // Spinner button for selecting target language

  EditText inputText;  // Text box for user input
  EditText resultText;  // Text box for translation result

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 0 matches the startActivityForResult call in the record button's listener; any
    // other code, or a cancelled result, goes to the superclass.
    if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) { // code 0 for voice input.
      ArrayList<String> strlist = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      if((strlist != null) && (strlist.size() > 0)) {
        inputText.setText(strlist.get(0)); // Only take most possible result to input 
        // TranslateClickListener reads inputText, so the text has to be set before the click.
        translateButton.performClick(); //auto click translation button after voice input. 
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.tab_translation, container, false);
  }

  @Override
  public void onPause() {
    // The two positions are committed synchronously under the keys that onViewCreated reads back.
    getActivity().getSharedPreferences("tran_lang", Context.MODE_PRIVATE).edit()
        .putInt("lang_s", sourceSpinner.getPosition())
        .commit();
    getActivity().getSharedPreferences("tran_lang", Context.MODE_PRIVATE).edit()
        .putInt("lang_t", targetSpinner.getPosition())
        .commit();
    super.onPause();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    translateButton = view.findViewById(R.id.ibtn_exchange);
    swapButton = view.findViewById(R.id.ibtn_swap);
    recordButton = view.findViewById(R.id.ibtn_record);
    speakInputButton = view.findViewById(R.id.ibtn_radio1);
    copyInputButton = view.findViewById(R.id.ibtn_copy1);
    speakResultButton = view.findViewById(R.id.ibtn_radio2);
    copyResultButton = view.findViewById(R.id.ibtn_copy2);

    sourceSpinner = view.findViewById(R.id.sb_source);
    targetSpinner = view.findViewById(R.id.sb_target);
    inputText = view.findViewById(R.id.et_inputstr);
    // Enables the translate, speak-input and copy-input buttons only while the input holds a
    // non-whitespace character.
    inputText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence chars, int start, int before, int count) {
        if(chars.toString().trim().length() == 0) {
          translateButton.setEnabled(false);
          speakInputButton.setEnabled(false);
          copyInputButton.setEnabled(false);
        } else {
          translateButton.setEnabled(true);
          speakInputButton.setEnabled(true);
          copyInputButton.setEnabled(true);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence chars, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
    inputText.setSelectAllOnFocus(true);
    resultText = view.findViewById(R.id.tv_result);

    // This writes into the shared static array, so the localized label stays in place for later
    // instances too.
    SOURCE_LANG_NAMES[0] = getString(R.string.detect);
    sourceSpinner.setDatalist(SOURCE_LANG_NAMES);
    targetSpinner.setDatalist(TARGET_LANG_NAMES);
    // The defaults are source 2 ("en") and target 0 ("zh"), so the first run translates English to
    // Chinese.
    int lang_s = getActivity().getSharedPreferences("tran_lang", Context.MODE_PRIVATE).getInt("lang_s", 2);
    int lang_t = getActivity().getSharedPreferences("tran_lang", Context.MODE_PRIVATE).getInt("lang_t", 0);
    sourceSpinner.setPosition(lang_s);
    targetSpinner.setPosition(lang_t);
    swapButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Swapping is skipped while the source is detect, because detect has no target
        // counterpart. Example: source 2 (en) and target 0 (zh) become source 1 (zh) and target 1
        // (en).
        if (sourceSpinner.getPosition() != 0) {
          int tp = sourceSpinner.getPosition();
          sourceSpinner.setPosition(targetSpinner.getPosition() + 1);
          targetSpinner.setPosition(tp - 1);
        }
      }
    });

    // Translate task
    translateButton.setOnClickListener(new TranslateClickListener(this));
    speakInputButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        String text = inputText.getText().toString();
        if (text.trim().equals("")) return;
        // With detect selected, "auto" is passed to AudioPlayTask as the language.
        String lg = SOURCE_LANG_CODES[sourceSpinner.getPosition()];
        AudioPlayTask audioPlayTask = new AudioPlayTask(getActivity());
        audioPlayTask.execute(text, lg);
      }
    });

    copyInputButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the untrimmed input text; this button is enabled only while the input is not
        // blank.
        ClipData textclip = ClipData.newPlainText(null, inputText.getText().toString());
        clip.setPrimaryClip(textclip);
        Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_LONG).show();
      }
    });

    speakResultButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        String text = resultText.getText().toString();
        if (text.trim().equals("")) return;
        // Uses the table code directly, so Chinese is passed as "zh" without the
        // traditional/simplified choice made for translation requests.
        String lg = TARGET_LANG_CODES[targetSpinner.getPosition()];
        AudioPlayTask audioPlayTask = new AudioPlayTask(getActivity());
        audioPlayTask.execute(text, lg);
      }
    });

    copyResultButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData textclip = ClipData.newPlainText(null, resultText.getText().toString());
        clip.setPrimaryClip(textclip);
        Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_LONG).show();
      }
    });

    // The record button stays visible and gets a listener only if some installed activity handles
    // speech recognition; otherwise it is hidden.
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    List<ResolveInfo> result = getActivity().getPackageManager().queryIntentActivities(intent, 0);
    if (result.size() <= 0) {
      recordButton.setVisibility(View.GONE);
    } else {
      recordButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
          // Asks for a single result, which matches onActivityResult using entry 0.
          intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
          if (sourceSpinner.getPosition() == 0) {
            // no language extra: the recognizer uses its default language
          } else if (sourceSpinner.getPosition() == 1) {
            // Chinese gets a region-tagged language chosen by the app setting; other languages
            // pass their bare table code, such as "fr".
            if(AppSettings.isTraditionalChinese()) {
              intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW");  // support Taiwan mandarine
            } else {
              intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");  // support China mandarine
            }
          } else {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, SOURCE_LANG_CODES[sourceSpinner.getPosition()]);
          }
          startActivityForResult(intent, 0);
        }
      });

    }
    // The screen starts with both boxes empty and the four speak and copy buttons disabled until
    // text arrives.
    inputText.setText("");
    resultText.setText("");
    speakInputButton.setEnabled(false);
    copyInputButton.setEnabled(false);
    speakResultButton.setEnabled(false);
    copyResultButton.setEnabled(false);
  }
  
}
