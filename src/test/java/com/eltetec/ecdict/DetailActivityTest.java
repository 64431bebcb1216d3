/*
 * Checks DetailActivity, which shows the entry for AppSettings.wordList at AppSettings.wordIndex
 * as text views inside ll_content. Tests reach it either from a search click in MainActivity or
 * through open(), which fills the shared list and index before it builds the activity. Showing a
 * word records it in the history preferences. The bookmark button toggles the word in bookmark
 * and, for a Chinese word, its pinyin in bookmark_voice. The ad area changes from a native ad to a
 * banner, and is hidden once the video offer is accepted.
 */
package com.eltetec.ecdict;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.ecdict.util.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.favorites.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private MainActivity main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitForDictionary(main);
		TestApp.idle();
	}

	@After
	public void reset() {
		AppSettings.wordList.clear();
		AppSettings.wordIndex = 0;
		// The ad test turns adsEnabled off, and the field is static, so it is set back to true for
		// later tests.
		AppSettings.adsEnabled = true;
	}

	private DetailActivity open(int index, String... words) {
		AppSettings.wordList.clear();
		AppSettings.wordList.addAll(asList(words));
		AppSettings.wordIndex = index;
		return Robolectric.buildActivity(DetailActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the text of every child of ll_content with a newline after each one, and casts every
	 * child to TextView; the patterns below use (?s) so that .* matches across those newlines.
	 */
	private static String content(Activity a) {
		LinearLayout l = a.findViewById(R.id.ll_content);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			b.append(((TextView) l.getChildAt(i)).getText()).append('\n');
		}
		return b.toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static SharedPreferences prefs(String name) {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void aWordFromTheDictionaryTabShowsItsEntryStepsThroughTheListAndIsBookmarked() {
		((EditText) main.findViewById(R.id.et_search)).setText("a");
		ListView list = main.findViewById(R.id.list_search);
		// Row 1 of the search for a is apple, the second of two words, so the title reads (2/2),
		// next is disabled and prev is enabled.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(content(d).matches("(?s)apple\\n.*ˈæpḷ.*苹果.*苹果树.*I eat an apple.*"));
		assertEquals("(2/2)", text(d, R.id.tv_title));
		assertFalse(d.findViewById(R.id.btn_next).isEnabled());
		assertTrue(d.findViewById(R.id.btn_prev).isEnabled());
		// Opening a word stores a positive long value under that word in the history preferences.
		assertTrue(prefs("history").getLong("apple", 0) > 0);

		click(d, R.id.btn_prev);
		assertEquals("(1/2)", text(d, R.id.tv_title));
		assertTrue(content(d).matches("(?s)abandon\\n.*抛弃.*放任.*"));
		assertFalse(d.findViewById(R.id.btn_prev).isEnabled());
		assertTrue(d.findViewById(R.id.btn_next).isEnabled());
		assertTrue(prefs("history").contains("abandon"));

		// Bookmarking an English word writes it only to bookmark and leaves bookmark_voice
		// unchanged.
		click(d, R.id.ibtn_bookmarkadd);
		assertTrue(prefs("bookmark").getLong("abandon", 0) > 0);
		assertFalse(prefs("bookmark_voice").contains("abandon"));
		// The word is stepped away from and back to before the second press, which shows that the
		// toggle still removes the bookmark after navigation.
		click(d, R.id.btn_next);
		click(d, R.id.btn_prev);
		click(d, R.id.ibtn_bookmarkadd);
		assertFalse(prefs("bookmark").contains("abandon"));
		click(d, R.id.btn_return);
		assertTrue(d.isFinishing());
		// Return finishes the activity with the push_left_out exit animation.
		assertEquals(R.anim.push_left_out, shadowOf(d).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void aChineseBookmarkKeepsItsPinyinAndAMissingWordShowsTheError() {
		DetailActivity d = open(0, "书", "xyzzy");
		assertTrue(content(d).matches("(?s)书\\n.*shū.*book.*letter.*document.*"));
		click(d, R.id.ibtn_bookmarkadd);
		assertTrue(prefs("bookmark").contains("书"));
		// A Chinese bookmark also stores its pinyin shū in bookmark_voice, and the second press
		// removes it from both preference files.
		assertEquals("shū", prefs("bookmark_voice").getString("书", null));
		click(d, R.id.ibtn_bookmarkadd);
		assertFalse(prefs("bookmark").contains("书"));
		assertFalse(prefs("bookmark_voice").contains("书"));

		// A word that is not in the dictionary shows only the text error, but it is still added to
		// history.
		click(d, R.id.btn_next);
		assertEquals("(2/2)", text(d, R.id.tv_title));
		assertEquals("error", content(d).trim());
		assertTrue(prefs("history").contains("xyzzy"));
	}

	@Test
	public void adsShowNativeThenBannerAndTheVideoPausesThemForItsWindow() {
		LinearLayout ads = open(0, "cat").findViewById(R.id.ll_ad_container);
		assertTrue(ads.getChildAt(0) instanceof NativeAdView);
		assertEquals("Stand-in ad", ((TextView) ((NativeAdView) ads.getChildAt(0)).getHeadlineView()).getText().toString());

		// Destroying the cached native ad makes the next detail screen fall back to a single
		// banner AdView.
		AdManager.getInstance().destroyNativeAd();
		DetailActivity d = open(0, "cat");
		ads = d.findViewById(R.id.ll_ad_container);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// The close button opens a dialog whose positive button reads loading until the main
		// looper idles and then watch_video; pressing it turns ads off, hides the ad area and the
		// close button, and stores ad_video and ad_video_click.
		click(d, R.id.btn_ad_close);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.loading), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		TestApp.idle();
		assertEquals(d.getString(R.string.watch_video), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertFalse(AppSettings.adsEnabled);
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_ad_close).getVisibility());
		SharedPreferences config = prefs("config");
		assertTrue(config.contains("ad_video") && config.contains("ad_video_click"));
		assertFalse(AdManager.getInstance().canShowAd(d));
		assertEquals(View.GONE, open(0, "cat").findViewById(R.id.ll_ad_container).getVisibility());

		// canShowAd stays false when both times are 7 days old, and becomes true once
		// ad_video_click is 8 days and one second old.
		long now = new java.util.Date().getTime();
		config.edit().putLong("ad_video", now - 7 * DAY).putLong("ad_video_click", now - 7 * DAY).commit();
		assertFalse(AdManager.getInstance().canShowAd(d));
		config.edit().putLong("ad_video_click", now - 8 * DAY - 1000).commit();
		assertTrue(AdManager.getInstance().canShowAd(d));
	}
}
