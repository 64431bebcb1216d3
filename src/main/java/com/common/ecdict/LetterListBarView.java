/*
 * Draws 27 labels stacked evenly down the view and maps a touch's y position to a slot. The
 * listener is called only when the slot changes. Any event other than down or move resets chosen
 * to -1, so the next touch reports again even on the same letter.
 */
package com.common.ecdict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A narrow bar of "#" and A-Z; touching or sliding on it reports the letter under the finger.
 */
public class LetterListBarView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private int chosen = -1;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	public LetterListBarView(Context context) {
		this(context, null);
	}

	public LetterListBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each slot gets height/27. The text is 80% of the slot height or of the view width,
		// whichever is smaller.
		float h = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		// Centres each letter vertically in its slot.
		float offset = h / 2 - (paint.ascent() + paint.descent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + offset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Sliding past either end keeps the first or last letter.
			int i = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
			if (i != chosen) {
				chosen = i;
				listener.onTouchingLetterChanged(LETTERS[i]);
			}
			break;
		default:
			chosen = -1;
		}
		// Returning true on ACTION_DOWN is what lets the view receive the following move and up
		// events.
		return true;
	}
}
