/*
 * Drives the search box of MainActivity under Robolectric and checks the rows of the list it
 * fills. Each test sets the static AppSettings fields, types text through type(), and reads the
 * adapter rows back as strings. start() builds the activity and waits for the dictionary before it
 * looks up the box and the list. reset() sets the shared modes back to zero and empties wordList,
 * so the next test starts from the defaults.
 */
package app.favorites;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltetec.ecdict.DetailActivity;
import com.eltetec.ecdict.MainActivity;
import com.eltetec.ecdict.OptionsActivity;
import com.eltetec.ecdict.R;
import com.eltetec.ecdict.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	private MainActivity activity;
	private EditText box;
	private ListView list;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitForDictionary(activity);
		box = activity.findViewById(R.id.et_search);
		list = activity.findViewById(R.id.list_search);
	}

	@After
	public void reset() {
		// These AppSettings fields are static and outlive a single test, so a mode left at 1 would
		// change the rows that every later test sees.
		AppSettings.languageMode = AppSettings.queryMode = AppSettings.quickMode = AppSettings.wordIndex = 0;
		AppSettings.wordList.clear();
	}

	private List<String> type(String text) {
		box.setText(text);
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list instead of a NullPointerException.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			rows.add((String) a.getItem(i));
		}
		return rows;
	}

	@Test
	public void typingListsEnglishAndChineseWordsInTheAppScript() {
		assertEquals(asList("abandon  抛弃,放任", "apple  苹果"), type("a"));
		assertEquals(asList("apple  苹果"), type("APP"));
		// Input made only of spaces lists nothing rather than every word.
		assertEquals(asList(), type("  "));
		assertEquals(asList("图书馆  library"), type("图"));
		assertEquals(asList("书  book/letter/document"), type("书"));
		// With languageMode 1 the rows use traditional characters: the simplified 图 no longer
		// matches, 圖 does, and English rows carry traditional translations.
		AppSettings.languageMode = 1;
		assertEquals(asList(), type("图"));
		assertEquals(asList("圖書館  library"), type("圖"));
		assertEquals(asList("apple  蘋果"), type("app"));
	}

	@Test
	public void querySettingWaitsForTheSearchKeyAndQuickSettingDropsTranslations() {
		AppSettings.queryMode = 1;
		assertEquals(asList(), type("a"));
		// With queryMode 1, typing alone leaves the list empty, and the editor's search action
		// fills it with the two words that start with a.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(2, list.getAdapter().getCount());
		AppSettings.queryMode = 0;
		AppSettings.quickMode = 1;
		// With quickMode 1 the rows hold only headwords, for Chinese input as well.
		assertEquals(asList("abandon", "apple"), type("a"));
		assertEquals(asList("猫"), type("猫"));
	}

	@Test
	public void tappingARowOpensDetailOnTheListedWordsAndTheButtonOpensOptions() {
		type("a");
		// Position 1 of the rows for a is apple, so the click stores both listed words in wordList
		// and index 1 in wordIndex before DetailActivity starts.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowActivity s = shadowOf(activity);
		Intent i = s.getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(asList("abandon", "apple"), AppSettings.wordList);
		assertEquals(1, AppSettings.wordIndex);
		assertEquals(R.anim.push_left_in, s.getPendingTransitionEnterAnimationResourceId());
		activity.findViewById(R.id.btn_options).performClick();
		assertEquals(OptionsActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.push_up_in, s.getPendingTransitionEnterAnimationResourceId());
	}
}
