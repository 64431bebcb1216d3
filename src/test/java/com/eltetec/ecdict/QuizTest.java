/*
 * Plays the quiz screens opened from MainActivity's radio_button2 tab through whole 16-question
 * rounds, and checks the scores and how the best score is kept. start() sets listsource to 2,
 * opens the tab, and fills tr, which maps each cet4 word of the book table to its simplified short
 * translation. rightOption and the fill test use tr to find the correct answer on screen. Option
 * views are addressed by index through the TV, LL and CB id arrays. scoreAndBest checks the end
 * dialog, resets, skips a full second round, and checks that the best score stored under key "2"
 * is unchanged.
 */
package com.eltetec.ecdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eltetec.ecdict.util.ChineseConverter;
import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.SpanBuilder;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.favorites.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	static final int[] TV = { R.id.tv_option1, R.id.tv_option2, R.id.tv_option3, R.id.tv_option4 };
	static final int[] LL = { R.id.ll_option1, R.id.ll_option2, R.id.ll_option3, R.id.ll_option4 };
	static final int[] CB = { R.id.cb_option1, R.id.cb_option2, R.id.cb_option3, R.id.cb_option4, R.id.cb_option5, R.id.cb_option6 };
	/**
	 * Word-to-translation map that start() fills and the answer finders read; it is per instance,
	 * so each test builds it again.
	 */
	final Map<String, String> tr = new HashMap<>();

	MainActivity start() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitForDictionary(m);
		m.getSharedPreferences("config", 0).edit().putInt("listsource", 2).commit();
		m.findViewById(R.id.radio_button2).performClick();
		TestApp.idle();
		Cursor c = DictDatabase.getInstance().getDatabase().rawQuery("select word from book where cet4 = ?", new String[] { "1" });
		while (c.moveToNext()) {
			String w = c.getString(0);
			// Translations are converted to simplified characters so that they compare equal with
			// the option and prompt texts.
			tr.put(w, ChineseConverter.toSimplified(SpanBuilder.extractShortTranslations(DictDatabase.getInstance().lookupWord(m, w, false).getDefinitions())));
		}
		c.close();
		return m;
	}

	static Activity open(MainActivity m, int button, Class<? extends Activity> c) {
		m.findViewById(button).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static View v(Object o, int id) {
		return o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((Activity) o).findViewById(id);
	}

	static String text(Object o, int id) {
		return ((TextView) v(o, id)).getText().toString();
	}

	static int color(Activity q, int id) {
		return ((TextView) q.findViewById(id)).getCurrentTextColor();
	}

	static void click(Activity q, int id) {
		q.findViewById(id).performClick();
	}

	static void wait500() {
		// Advances the main looper by 500 ms, which is enough for the next question to appear
		// after a right answer, as the change from (1/16) to (2/16) shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	int rightOption(Activity q, boolean en) {
		String prompt = text(q, R.id.tv_word);
		// In English mode the prompt is a translation and the right option is the word that
		// translates to it; otherwise the prompt is a word and the right option equals its
		// translation. The loop has no bound, so if no option matches, TV[4] throws instead of
		// looping forever.
		for (int i = 0;; i++) {
			String o = text(q, TV[i]);
			if (en ? prompt.equals(tr.get(o)) : o.equals(tr.get(prompt))) return i;
		}
	}

	/** Checks the round's score dialog, and that a worse round after reset keeps the best score. */
	static void scoreAndBest(Activity q, String prefs, int score, String right) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("" + score, text(d, R.id.tv_score2));
		assertEquals("" + score, text(d, R.id.tv_score1));
		assertEquals(right, text(d, R.id.tv_score_right));
		assertEquals(View.VISIBLE, v(d, R.id.iv_new).getVisibility());
		// The score of the round is stored as the best under key "2" in the given preferences.
		assertEquals(score, q.getSharedPreferences(prefs, 0).getInt("2", -1));
		LinearLayout ad = (LinearLayout) v(d, R.id.ll_ad_container);
		// With ads on, the dialog shows the native ad headline and ll_score; with ads off, the ad
		// container is empty and tv_score2 is visible.
		if (AppSettings.adsEnabled) {
			assertEquals("Stand-in ad", ((TextView) ((NativeAdView) ad.getChildAt(0)).getHeadlineView()).getText().toString());
			assertEquals(View.VISIBLE, v(d, R.id.ll_score).getVisibility());
		} else {
			assertEquals(0, ad.getChildCount());
			assertEquals(View.VISIBLE, v(d, R.id.tv_score2).getVisibility());
		}
		v(d, R.id.btn_reset).performClick();
		// Sixteen next presses skip every question of the new round, which scores 0, and that
		// score must not replace the stored best.
		for (int i = 0; i < 16; i++) click(q, R.id.btn_next);
		Dialog d2 = ShadowDialog.getLatestDialog();
		assertNotSame(d, d2);
		assertEquals("0", text(d2, R.id.tv_score2));
		assertEquals(View.GONE, v(d2, R.id.iv_new).getVisibility());
		assertTrue(text(d2, R.id.tv_best_score).endsWith(": " + score));
		assertEquals(score, q.getSharedPreferences(prefs, 0).getInt("2", -1));
		v(d2, R.id.btn_over).performClick();
		assertTrue(q.isFinishing());
	}

	@Test
	public void findTheWordBothWaysScoresAndKeepsTheBest() {
		MainActivity m = start();
		for (boolean en : new boolean[] { false, true }) {
			Activity q = open(m, en ? R.id.btn_finden : R.id.btn_findzh, RemindFindActivity.class);
			assertTrue(text(q, R.id.tv_title).startsWith("(1/16)"));
			// The sound button shows a progress dialog, and the answer is given only after that
			// dialog closes.
			click(q, R.id.btn_sound);
			Dialog progress = ShadowDialog.getLatestDialog();
			TestApp.waitUntil(() -> !progress.isShowing());
			// A right answer does not advance at once: the title still reads (1/16) until 500 ms
			// pass.
			click(q, LL[rightOption(q, en)]);
			assertTrue(text(q, R.id.tv_title).startsWith("(1/16)"));
			wait500();
			assertTrue(text(q, R.id.tv_title).startsWith("(2/16)"));

			// (right + 1) % 4 always picks another option; for example, right 3 gives wrong 0.
			int right = rightOption(q, en), wrong = (right + 1) % 4;
			click(q, LL[wrong]);
			assertEquals(ContextCompat.getColor(q, R.color.option_error), color(q, TV[wrong]));
			assertEquals(ContextCompat.getColor(q, R.color.option_right), color(q, TV[right]));
			for (int id : LL) assertFalse(q.findViewById(id).isEnabled());
			// The first next after a wrong answer moves on and re-enables the options, and the
			// second next skips question 3, reaching (4/16).
			click(q, R.id.btn_next);
			assertTrue(q.findViewById(LL[0]).isEnabled());
			click(q, R.id.btn_next);
			assertTrue(text(q, R.id.tv_title).startsWith("(4/16)"));
			for (int i = 0; i < 13; i++) {
				click(q, LL[rightOption(q, en)]);
				wait500();
			}
			// 13 right, 1 right after the sound (half in finden), 2 wrong or skipped, of 16
			scoreAndBest(q, en ? "score_finden" : "score_findzh", en ? 84 : 88, en ? "13" : "14");
		}
	}

	@Test
	public void fillTheLettersInOrderOrNotScoresAndKeepsTheBest() {
		MainActivity m = start();
		// With ads off, scoreAndBest checks the branch without ads.
		AppSettings.adsEnabled = false;
		Activity q = open(m, R.id.btn_fill, RemindFillActivity.class);
		// Return asks for confirmation, with the * in confirm_over replaced by 10, and confirming
		// finishes the activity.
		click(q, R.id.btn_return);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(q.getString(R.string.confirm_over).replace("*", "10"), shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertTrue(q.isFinishing());

		q = open(m, R.id.btn_fill, RemindFillActivity.class);
		boolean wrongDone = false;
		for (int n = 0; n < 16; n++) {
			String word = null;
			// Finds the word whose translation equals the Chinese shown; if two words share a
			// translation, the last one found wins.
			for (String w : tr.keySet()) if (tr.get(w).equals(text(q, R.id.tv_chinese))) word = w;
			// Blanks appear as " _ ", and collapsing them to "_" lines the text up with the word's
			// letters; for example, "w _ t _ r" becomes "w_t_r", whose blanks at 1 and 3 give 'a'
			// and 'e' of water.
			String blanked = text(q, R.id.tv_word).replace(" _ ", "_");
			char a = word.charAt(blanked.indexOf('_')), b = word.charAt(blanked.lastIndexOf('_'));
			int ia = -1, ib = -1;
			for (int i = 0; i < 6; i++) {
				char c = text(q, CB[i]).charAt(0);
				// Each letter takes the first unused checkbox that shows it; when a equals b, the
				// first match goes to a and the next match to b.
				if (c == a && ia < 0) ia = i;
				else if (c == b && ib < 0) ib = i;
			}
			// One question after the first, chosen only when its two letters differ, is answered
			// in reverse order: both boxes turn to the error colour, all boxes are disabled, the
			// full word is shown, and next moves on without the 500 ms wait.
			if (n > 0 && !wrongDone && a != b) {
				click(q, CB[ib]);
				click(q, CB[ia]);
				int error = ContextCompat.getColor(q, R.color.option_error);
				assertEquals(error, color(q, CB[ia]));
				assertEquals(error, color(q, CB[ib]));
				for (int id : CB) assertFalse(q.findViewById(id).isEnabled());
				assertEquals(word, text(q, R.id.tv_word));
				click(q, R.id.btn_next);
				wrongDone = true;
			} else {
				click(q, CB[ia]);
				click(q, CB[ib]);
				assertEquals(word, text(q, R.id.tv_word));
				// A right pair completes the word, and the title still shows the current question
				// until wait500 advances it.
				assertTrue(text(q, R.id.tv_title).startsWith("(" + (n + 1) + "/16)"));
				wait500();
			}
		}
		assertTrue(wrongDone);
		// 15 right, 1 wrong, of 16
		scoreAndBest(q, "score_fill", 94, "15");
	}
}
