package com.eltetec.ecdict.util;

import com.ibm.icu.text.Transliterator;

/** The dictionary's definitions are in traditional script; this gives their simplified form. */
public class ChineseConverter {

	private static Transliterator traditionalToSimplified;

	public static synchronized String toSimplified(String text) {
		if (traditionalToSimplified == null) {
			traditionalToSimplified = Transliterator.getInstance("Traditional-Simplified");
		}
		return traditionalToSimplified.transliterate(text);
	}
}
