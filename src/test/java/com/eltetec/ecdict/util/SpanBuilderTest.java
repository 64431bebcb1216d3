/*
 * Checks how SpanBuilder turns dictionary lookups into styled text pieces, and how AppSettings
 * derives font sizes and colours from its level, scheme and night fields. The lookup tests start
 * MainActivity and wait for the dictionary copy before they read words through the DictDatabase
 * singleton. AppSettings keeps static state that carries over between tests, so each test changes
 * fields and then calls resetConfig to recompute the derived values.
 */
package com.eltetec.ecdict.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.eltetec.ecdict.MainActivity;
import com.eltetec.ecdict.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.favorites.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SpanBuilderTest {

	@After
	public void reset() {
		// These are the defaults the other tests rely on; resetConfig comes last so that fontSize
		// and the colours are recomputed from the restored fields.
		AppSettings.languageMode = 0;
		AppSettings.fontSizeLevel = 1;
		AppSettings.colorScheme = 0;
		AppSettings.isNight = false;
		AppSettings.resetConfig();
	}

	private static List<SpannableStringBuilder> spans(MainActivity a, String word) {
		return SpanBuilder.buildSpans(DictDatabase.getInstance().lookupWord(a, word, false));
	}

	/**
	 * Takes the last colour span, which marks the looked-up word inside the example sentence, for
	 * example "Water" in the verb piece. Text without any colour span makes the index -1 and
	 * throws.
	 */
	private static String highlighted(SpannableStringBuilder s) {
		ForegroundColorSpan[] c = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		ForegroundColorSpan last = c[c.length - 1];
		return s.subSequence(s.getSpanStart(last), s.getSpanEnd(last)).toString();
	}

	@Test
	public void detailedAndChineseEntriesInBothScripts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitForDictionary(a);
		// In mode 0 the text stays simplified ("浇水", "书"), while mode 1 below gives the
		// traditional forms ("澆水", "書").
		AppSettings.languageMode = 0;
		List<SpannableStringBuilder> w = spans(a, "water");
		// There are three pieces: a head with the KK and DJ phonetics, then one piece for each
		// part of speech (n. and vt.).
		assertEquals(3, w.size());
		assertEquals("water\n\nKK [ ˈwɔtɚ ]   DJ [ ˈwɔ:tə ] \n", w.get(0).toString());
		String n = w.get(1).toString(), v = w.get(2).toString();
		assertTrue(n.startsWith("n. 名詞\n•\t\t水"));
		assertTrue(n.contains("水域") && n.endsWith(" \t\t Please give me some water. \n \t\tWater boils at 100 degrees.\n"));
		assertEquals("water", highlighted(w.get(1)));
		assertTrue(v.startsWith("vt. 可及物動詞\n•\t\t浇水") && v.contains("灌溉") && !v.contains("澆"));
		assertTrue(v.endsWith(" \t\t Water the flowers every day.\n"));
		assertEquals("Water", highlighted(w.get(2)));
		// A Chinese entry's head has no KK or DJ labels, only the pinyin in brackets.
		assertEquals("书\n\n [ shū ] \n", spans(a, "书").get(0).toString());
		assertEquals("•\t\tbook\n\n•\t\tletter\n\n•\t\tdocument\n\n", spans(a, "书").get(1).toString());

		AppSettings.languageMode = 1;
		assertTrue(spans(a, "water").get(2).toString().startsWith("vt. 可及物動詞\n•\t\t澆水"));
		assertEquals("書\n\n [ shū ] \n", spans(a, "書").get(0).toString());
		assertEquals("error\n", SpanBuilder.buildSpans(null).get(0).toString());
		// In "kæt;" the text before the semicolon becomes the KK part, and the empty rest gives
		// "DJ [  ]".
		assertEquals("cat\n\nKK [ kæt ]   DJ [  ] \n", SpanBuilder.buildDetailedSpans("cat", "kæt;", null, null).get(0).toString());
	}

	@Test
	public void shortTranslations() {
		assertEquals("坦率的,短短短", SpanBuilder.extractShortTranslations("a非擺姿勢拍攝的,直言的啊啊,坦率的,好&&4長長長長,短短短"));
		assertEquals("abcd,水", SpanBuilder.extractShortTranslations("&&4abcdef,abcd,abcde&&7水,水域"));
		// Null input yields an empty string rather than an exception.
		assertEquals("", SpanBuilder.extractShortTranslations(null));
	}

	@Test
	public void fontSizeAndColoursFollowTheSettings() {
		AppSettings.fontSizeLevel = 0;
		AppSettings.resetConfig();
		// The level 0 values are kept as a baseline for the later comparisons; the sizes rise from
		// tiny through small, fontSize and large to huge.
		int small = AppSettings.fontSize, dayBlue = AppSettings.colorPrimary, dayText = AppSettings.colorText;
		assertTrue(AppSettings.fontSizeTiny < AppSettings.fontSizeSmall && AppSettings.fontSizeSmall < small);
		assertTrue(small < AppSettings.fontSizeLarge && AppSettings.fontSizeLarge < AppSettings.fontSizeHuge);
		// Scheme 0 sets no gradient; only scheme 2 below sets one.
		assertNull(AppSettings.gradientShader);
		AppSettings.fontSizeLevel = 3;
		AppSettings.resetConfig();
		assertTrue(AppSettings.fontSize > small);
		SpannableStringBuilder head = SpanBuilder.buildBasicSpans("cat", "kæt", null).get(0);
		// At level 3 the head word's first character is drawn at fontSizeHuge in colorPrimary.
		assertEquals(AppSettings.fontSizeHuge, head.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
		assertEquals(AppSettings.colorPrimary, head.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

		AppSettings.colorScheme = 1;
		AppSettings.resetConfig();
		assertNotEquals(dayBlue, AppSettings.colorPrimary);
		AppSettings.colorScheme = 2;
		AppSettings.resetConfig();
		assertNotNull(AppSettings.gradientShader);
		AppSettings.colorScheme = 0;
		// Night mode under scheme 0 turns the text from dark (average below 128) to light (above
		// 128), and it never makes the primary colour darker.
		AppSettings.isNight = true;
		AppSettings.resetConfig();
		assertNotEquals(dayBlue, AppSettings.colorPrimary);
		assertNotEquals(dayText, AppSettings.colorText);
		assertTrue(brightness(AppSettings.colorText) > 128 && brightness(dayText) < 128);
		assertFalse(brightness(AppSettings.colorPrimary) < brightness(dayBlue));
	}

	/**
	 * Averages the red, green and blue bytes and ignores alpha; for example, 0xFF808080 gives
	 * (128+128+128)/3 = 128.
	 */
	private static int brightness(int c) {
		return ((c >> 16 & 255) + (c >> 8 & 255) + (c & 255)) / 3;
	}
}
