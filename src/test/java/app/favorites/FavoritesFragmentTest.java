/*
 * Robolectric tests drive MainActivity's favorites tab through clicks, the popup list and letter
 * bar touches. They assert the list rows, the prefs and the started intents. Each test builds the
 * activity and seeds prefs "bookmark", "history" or "bookmark_voice" before opening the tab. Rows
 * are read by calling the adapter's getView directly, and TestApp.idle after each click lets
 * posted work run. The tests also read and set the static AppSettings, and the dictionary test
 * changes languageMode.
 */
package app.favorites;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.ecdict.DetailActivity;
import com.eltetec.ecdict.MainActivity;
import com.eltetec.ecdict.R;
import com.eltetec.ecdict.RemindFillActivity;
import com.eltetec.ecdict.RemindFindActivity;
import com.eltetec.ecdict.TestApp;
import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.WordEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
	private MainActivity act;
	private ListView list;

	private void start() {
		// setup() takes the activity to resumed. Calling start() again builds a fresh activity
		// over the same prefs, which is how the saved sort mode is checked.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitForDictionary(act);
	}

	private SharedPreferences p(String name) {
		return act.getSharedPreferences(name, 0);
	}

	/** Bookmarks the words, each one newer than the one before. */
	private void mark(String... words) {
		SharedPreferences.Editor e = p("bookmark").edit();
		for (int i = 0; i < words.length; i++) {
			// Times 1000, 1001 and so on make each later argument newer, so the last word marked
			// is the newest.
			e.putLong(words[i], 1000L + i);
		}
		e.commit();
	}

	private void tab() {
		click(R.id.radio_button2);
		list = act.findViewById(R.id.list_view);
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		TestApp.idle();
	}

	private void choose(int pos) {
		click(R.id.btn_favorite);
		// This popup is the SpinnerButton's, opened by the click just above.
		PopupWindow w = shadowOf(act.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		((ListView) w.getContentView()).performItemClick(null, pos, pos);
		TestApp.idle();
		assertFalse(w.isShowing());
	}

	private View row(int i) {
		// A fresh view bound for row i, so its text and visibility show what the adapter sets for
		// that row.
		return list.getAdapter().getView(i, null, list);
	}

	private void itemClick(int i) {
		list.performItemClick(row(i), i, i);
		TestApp.idle();
	}

	private List<String> words() {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			r.add(((TextView) row(i).findViewById(R.id.word)).getText().toString());
		}
		return r;
	}

	private Intent next() {
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void bookmarksAzWithHeadersOrByTimeAndTheToggleIsKept() {
		start();
		mark("water", "Apple", "猫", "book", "brief", "love");
		p("bookmark_voice").edit().putString("猫", "māo").commit();
		tab();
		// A to Z ignores case, so "Apple" comes before "book". "猫" sorts under M through its
		// stored pinyin "māo", between "love" and "water".
		List<String> az = asList("Apple", "book", "brief", "love", "猫", "water");
		assertEquals(az, words());
		// Only the first row of each letter shows a header. "brief" shares B with "book", so its
		// header is GONE.
		String[] heads = { "A", "B", null, "L", "M", "W" };
		for (int i = 0; i < heads.length; i++) {
			TextView alpha = row(i).findViewById(R.id.alpha);
			assertEquals(heads[i] == null ? View.GONE : View.VISIBLE, alpha.getVisibility());
			if (heads[i] != null) {
				assertEquals(heads[i], alpha.getText().toString());
			}
		}

		itemClick(1);
		assertEquals(DetailActivity.class.getName(), next().getComponent().getClassName());
		// The tap passes the whole A to Z list and the tapped row's index.
		assertEquals(az, AppSettings.wordList);
		assertEquals(1, AppSettings.wordIndex);

		click(R.id.ibtn_mode);
		// Newest first, which is the reverse of the mark order.
		List<String> byTime = asList("love", "brief", "book", "猫", "Apple", "water");
		assertEquals(byTime, words());
		// Sorting by time is saved as "sortmode" 1 in config, and the letter bar is hidden in that
		// mode.
		assertEquals(1, p("config").getInt("sortmode", 0));
		assertEquals(View.GONE, act.findViewById(R.id.letterListBarView).getVisibility());
		start();
		tab();
		assertEquals(byTime, words());
	}

	@Test
	public void historyIsNewestFirstAndTrimmedTo601() {
		start();
		SharedPreferences.Editor e = p("history").edit();
		// 605 entries, w0 to w604, with times 1000 to 1604.
		for (int i = 0; i < 605; i++) {
			e.putLong("w" + i, 1000L + i);
		}
		e.commit();
		tab();
		choose(1);
		// The 601 newest, w604 down to w4, are listed, and w0 to w3 are also removed from the
		// prefs.
		assertEquals(601, list.getAdapter().getCount());
		assertEquals("w604", words().get(0));
		assertEquals("w4", words().get(600));
		assertEquals(601, p("history").getAll().size());
		for (int i = 0; i < 4; i++) {
			assertFalse(p("history").contains("w" + i));
		}
	}

	@Test
	public void spinnerLoadsTheBuiltInListAndTheLetterBarJumpsInIt() {
		start();
		mark("zeal");
		tab();
		assertEquals(asList("zeal"), words());
		// Index 2 is a built-in list. It is saved as "listsource" and shown as the spinner's
		// label.
		choose(2);
		assertEquals(2, p("config").getInt("listsource", 0));
		assertEquals(act.getString(R.string.favorites_list).split(";")[2],
				((Button) act.findViewById(R.id.btn_favorite)).getText().toString());
		assertEquals(asList("apple", "book", "brief", "cat", "dog", "eat", "friend", "good", "happy", "just",
				"kind", "love", "name", "open", "run", "water"), words());

		// 'D' maps to slot 4, and "dog" is row 4. 'K' selects "kind" at row 10. 'X' has no word,
		// so the selection stays at 10.
		touch('D');
		assertEquals(4, list.getSelectedItemPosition());
		assertEquals(4, list.getFirstVisiblePosition());
		touch('K');
		assertEquals(10, list.getSelectedItemPosition());
		touch('X');
		assertEquals(10, list.getSelectedItemPosition());

		click(R.id.btn_fill);
		assertEquals(RemindFillActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Touches the letter bar at the letter ('@' is the "#" slot above A). */
	private void touch(char letter) {
		View bar = act.findViewById(R.id.letterListBarView);
		// A manual layout gives the bar a height of 270, that is 27 slots of 10 px, since no real
		// layout pass runs.
		bar.layout(0, 0, 24, 270);
		// (letter - '@') * 10 + 5 is the middle of that letter's slot.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, (letter - '@') * 10 + 5, 0));
		TestApp.idle();
	}

	@Test
	public void dictionaryFindsEnglishAndBothChineseScriptsInEitherLanguageMode() {
		start();
		WordEntry e = DictDatabase.getInstance().lookupWord(act, "apple", false);
		assertTrue(e.isDetailed());
		assertEquals("apple", e.getWord());
		// The "apple" entry's fields must be filled, and an unknown word returns null.
		assertTrue(e.getPhonetic().contains(";"));
		assertTrue(e.getDefinitions().contains("蘋果"));
		assertTrue(e.getExamples().contains("apple"));
		assertNull(DictDatabase.getInstance().lookupWord(act, "nonword", false));
		// In both language modes, either script is found and returned as typed, with the same
		// pinyin and translation.
		for (int mode : new int[] { 1, 0 }) {
			AppSettings.languageMode = mode;
			for (String w : new String[] { "苹果", "蘋果" }) {
				e = DictDatabase.getInstance().lookupWord(act, w, false);
				assertFalse(e.isDetailed());
				assertEquals(w, e.getWord());
				assertEquals("píng guǒ", e.getPhonetic());
				assertEquals("apple", e.getTranslation());
			}
		}
	}

	@Test
	public void editModeSelectsSelectsAllAndDeletesBookmarksAndHistory() {
		start();
		mark("apple", "猫", "book", "cat");
		p("bookmark_voice").edit().putString("猫", "māo").commit();
		p("history").edit().putLong("dog", 1).putLong("eat", 2).commit();
		tab();
		Button del = act.findViewById(R.id.btn_del);
		String delete = act.getString(R.string.delete);
		click(R.id.ibtn_edit);
		assertEquals(View.VISIBLE, del.getVisibility());
		itemClick(0);
		// The delete label shows the selected count. Tapping the same row again deselects it and
		// disables the button.
		assertEquals(delete + " (1)", del.getText().toString());
		assertTrue(del.isEnabled());
		itemClick(0);
		assertEquals(delete, del.getText().toString());
		assertFalse(del.isEnabled());
		// The first check-all selects all 4 rows, and the second clears them.
		click(R.id.btn_checkall);
		assertEquals(delete + " (4)", del.getText().toString());
		click(R.id.btn_checkall);
		assertEquals(delete, del.getText().toString());
		assertFalse(del.isEnabled());

		// In A to Z order, row 3 is "猫" and row 0 is "apple". Deleting them also drops the pinyin
		// of "猫".
		itemClick(3);
		itemClick(0);
		assertEquals(delete + " (2)", del.getText().toString());
		click(R.id.btn_del);
		assertEquals(asList("book", "cat"), words());
		assertEquals(View.GONE, del.getVisibility());
		assertEquals(2, p("bookmark").getAll().size());
		assertFalse(p("bookmark").contains("apple"));
		assertFalse(p("bookmark_voice").contains("猫"));

		choose(1);
		// History is newest first, so "eat" (2) comes before "dog" (1), and deleting row 0 removes
		// "eat" from the prefs.
		assertEquals(asList("eat", "dog"), words());
		click(R.id.ibtn_edit);
		itemClick(0);
		click(R.id.btn_del);
		assertEquals(asList("dog"), words());
		assertEquals(asList("dog"), new ArrayList<>(p("history").getAll().keySet()));
	}

	@Test
	public void quizzesNeedTenEnglishWords() {
		start();
		// Nine English words plus "猫" is not enough. Each quiz shows wordlistnotless and starts
		// nothing, until "kind" makes ten English words.
		mark("apple", "book", "cat", "dog", "eat", "friend", "good", "happy", "just", "猫");
		tab();
		for (int id : new int[] { R.id.btn_findzh, R.id.btn_finden, R.id.btn_fill }) {
			click(id);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals(act.getString(R.string.wordlistnotless), shadowOf(d).getMessage().toString());
			d.dismiss();
			assertNull(next());
		}
		mark("kind");
		click(R.id.btn_findzh);
		Intent i = next();
		assertEquals(RemindFindActivity.class.getName(), i.getComponent().getClassName());
		// btn_findzh sends finden false, and btn_finden sends true.
		assertFalse(i.getBooleanExtra("finden", true));
		click(R.id.btn_finden);
		assertTrue(next().getBooleanExtra("finden", false));
		click(R.id.btn_fill);
		assertEquals(RemindFillActivity.class.getName(), next().getComponent().getClassName());
	}
}
