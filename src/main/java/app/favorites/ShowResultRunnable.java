/*
 * Posted with a translation's text: it shows the text trimmed of surrounding whitespace and
 * enables the speak and copy result buttons only when the trimmed text is non-empty.
 */
package app.favorites;

class ShowResultRunnable implements Runnable {

  final FragmentTranslateTask task;
  final String text;

  ShowResultRunnable(FragmentTranslateTask task, String text) {
    super();
    this.task = task;
    this.text = text;
  }

  @Override
  public void run() {
    String resulttxt = text.trim();
    task.listener.fragment.resultText.setText(resulttxt);
    if (resulttxt.length() == 0) {
      task.listener.fragment.speakResultButton.setEnabled(false);
      task.listener.fragment.copyResultButton.setEnabled(false);
    } else {
      task.listener.fragment.speakResultButton.setEnabled(true);
      task.listener.fragment.copyResultButton.setEnabled(true);
    }
  }

}
