/*
 * Wraps one SpannableStringBuilder. Each append records in start where its piece begins, and every
 * style setter spans from there to the end. A style must therefore be set right after the append
 * it belongs to and before the next one. Calls chain by returning this, and create returns the
 * same builder, so later appends change what it returned.
 */
package com.eltetec.ecdict.util;

import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

/**
 * Builds a SpannableStringBuilder piece by piece. The style setters apply to the piece added last.
 */
public class SpanUtils {

	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	private int start;

	private SpanUtils append(CharSequence text) {
		start = builder.length();
		builder.append(text);
		return this;
	}

	/** Adds the text as a line of its own. */
	public SpanUtils appendText(CharSequence text) {
		// The "\n" is part of the piece, so a style set next covers the line break too.
		return append(text + "\n");
	}

	/** Adds the text with no line break. */
	public SpanUtils appendInline(CharSequence text) {
		return append(text);
	}

	public SpanUtils appendBreak() {
		return append("\n");
	}

	public SpanUtils newLine() {
		return append("\n");
	}

	public SpanUtils setSpan(Object span, int from, int to) {
		// from and to count from the last piece. For example, after "apple\n" is appended at
		// offset 10, setSpan(x, 0, 5) covers 10 to 15, which is the word without its break.
		// EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge unstyled.
		builder.setSpan(span, start + from, start + to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	private SpanUtils setSpan(Object span) {
		return setSpan(span, 0, builder.length() - start);
	}

	public SpanUtils setForegroundColor(int color) {
		return setSpan(new ForegroundColorSpan(color));
	}

	public SpanUtils setShader(final Shader shader) {
		// A null shader adds no span, which is what AppSettings.resetConfig leaves for every
		// scheme except 2.
		if (shader == null) {
			return this;
		}
		return setSpan(new CharacterStyle() {
			@Override
			public void updateDrawState(TextPaint paint) {
				// The shader is applied to the paint each time the covered text is drawn.
				paint.setShader(shader);
			}
		});
	}

	public SpanUtils setBold() {
		return setSpan(new StyleSpan(Typeface.BOLD));
	}

	/**
	 * isSp true reads size as sp, and false as pixels.
	 */
	public SpanUtils setFontSize(int size, boolean isSp) {
		return setSpan(new AbsoluteSizeSpan(size, isSp));
	}

	public SpanUtils setLeadingMargin(int first, int rest) {
		return setSpan(new LeadingMarginSpan.Standard(first, rest));
	}

	public SpannableStringBuilder create() {
		return builder;
	}
}
