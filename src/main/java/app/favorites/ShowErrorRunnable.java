/*
 * Posted when a translation comes back null: it enables result copying and fills the result box
 * with a fixed message followed by TranslateTask.debugTrace, so that text can be copied.
 */
package app.favorites;

import com.eltetec.ecdict.util.TranslateTask;

class ShowErrorRunnable implements Runnable {

  final FragmentTranslateTask task;

  ShowErrorRunnable(FragmentTranslateTask translateTask) {
    super();
    task = translateTask;
  }

  @Override
  public void run() {
    task.listener.fragment.copyResultButton.setEnabled(true);
    task.listener.fragment.resultText.setText("出現錯誤，請複製以下文字郵件反饋給開發者：" + TranslateTask.debugTrace);
  }

}
