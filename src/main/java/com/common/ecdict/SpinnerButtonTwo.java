/*
 * Passes a dismiss listener to the inherited popup. A row tap sets the position before dismissing,
 * so the listener can read the new choice.
 */
package com.common.ecdict;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * A SpinnerButton that reports when its popup list closes.
 */
public class SpinnerButtonTwo extends SpinnerButton {

	public SpinnerButtonTwo(Context context) {
		super(context);
	}

	public SpinnerButtonTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChanger(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}
}
