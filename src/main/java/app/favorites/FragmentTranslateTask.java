/*
 * Hands a finished translation from the TranslateTask base class back to the translation screen. A
 * non-null message object is posted as a ShowResultRunnable through the listener's Handler; a null
 * one is posted as a ShowErrorRunnable and also shows a network-error toast.
 */
package app.favorites;

import android.app.Activity;
import android.os.Message;
import android.widget.Toast;

import com.eltetec.ecdict.R;
import com.eltetec.ecdict.util.TranslateTask;

// handle translation result
class FragmentTranslateTask extends TranslateTask {

  /**
   * Supplies both the Handler that runs the posted screen updates and the fragment whose views
   * they change.
   */
  final TranslateClickListener listener;

  FragmentTranslateTask(TranslateClickListener listener, Activity activity) {
    super(activity);
    this.listener = listener;
  }

  @Override
  public boolean handleMessage(Message msg) {
    if(msg.obj != null) {  // result from translation API

      String result = msg.obj.toString();
      listener.handler.post(new ShowResultRunnable(this, result));
      return true;
    } else {  // result is null. Show error.
      listener.handler.post(new ShowErrorRunnable(this));
      Toast.makeText(listener.fragment.getActivity(), listener.fragment.getString(R.string.errornetwork), Toast.LENGTH_LONG).show();
      return true;
    }
  }

}
