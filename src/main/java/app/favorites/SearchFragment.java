/*
 * Runs a prefix search of the dictionary as the user types or presses the keyboard's search key,
 * and lists the matches. search() fills words and the adapter's lines together, one entry per
 * cursor row, so a row's position is also its index in words. A tap copies words into
 * AppSettings.wordList along with that index and opens DetailActivity, which steps through the
 * shared list. The options button opens OptionsActivity. searchText and listView are bound in
 * onViewCreated, and the listeners are set there too, so search() only runs after that.
 */
package app.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltetec.ecdict.DetailActivity;
import com.eltetec.ecdict.OptionsActivity;
import com.eltetec.ecdict.R;
import com.eltetec.ecdict.util.ChineseConverter;
import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.SpanBuilder;
import com.eltetec.ecdict.util.TranslateSigner;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
	private EditText searchText;
	private ListView listView;
	// The listed words, in the order of the list's rows
	private List<String> words = new ArrayList<String>();

	/**
	 * Lists up to 30 dictionary words that begin with the typed text: English words from the
	 * dict_ table of the first letter, else Chinese words from cedict in the app's script. The
	 * quick setting (AppSettings.quickMode 0) adds each word's short translation.
	 */
	private void search() {
		// When the trimmed text is empty, the query is skipped, but the adapter set at the end
		// still replaces the old rows with an empty list.
		String text = searchText.getText().toString().trim();
		List<String> lines = new ArrayList<String>();
		words.clear();
		if (text.length() > 0) {
			TranslateSigner signer = TranslateSigner.getInstance(getActivity());
			SQLiteDatabase db = DictDatabase.getInstance().getDatabase();
			// Only the first character picks the branch and the table. For example, "Apple" gives
			// c = 'a' and the table dict_a, while a digit or a Chinese character goes to cedict.
			char c = Character.toLowerCase(text.charAt(0));
			boolean english = c >= 'a' && c <= 'z';
			Cursor cursor;
			if (english) {
				// The "%" suffix makes LIKE a prefix match, so "app" becomes "app%". Rows are
				// sorted ignoring case and capped at 30. The typed text passes through
				// signer.decodeText before the query, and each word that comes back passes through
				// encodeText.
				cursor = db.query("dict_" + c, new String[] { "word", "des" }, "word LIKE ?",
						new String[] { signer.decodeText(text) + "%" }, null, null, "word COLLATE NOCASE", "30");
			} else {
				// The chosen script column is matched, used as the sort key, and read back as
				// column 0.
				String column = AppSettings.isTraditionalChinese() ? "traWord" : "simWord";
				cursor = db.query("cedict", new String[] { column, "des" }, column + " LIKE ?",
						new String[] { text + "%" }, null, null, column, "30");
			}
			while (cursor.moveToNext()) {
				String word = english ? signer.encodeText(cursor.getString(0)) : cursor.getString(0);
				words.add(word);
				// words gets the bare word in either mode. Only the visible line gains the
				// translation, placed two spaces after the word.
				if (AppSettings.quickMode == 0) {
					String tran;
					if (english) {
						// The definitions are in traditional script
						tran = SpanBuilder.extractShortTranslations(signer.encodeBytes(cursor.getBlob(1)));
						if (!AppSettings.isTraditionalChinese()) {
							tran = ChineseConverter.toSimplified(tran);
						}
					} else {
						// Chinese rows read des as text, while English rows read it as a blob.
						tran = signer.encodeText(cursor.getString(1));
					}
					lines.add(word + "  " + tran);
				} else {
					lines.add(word);
				}
			}
			cursor.close();
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, lines));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_search, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		searchText = view.findViewById(R.id.et_search);
		listView = view.findViewById(R.id.list_search);
		// query setting 0: the list follows every keystroke
		searchText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The mode is read at each change, so a new query setting takes effect without
				// re-registering the watcher.
				if (AppSettings.queryMode == 0) {
					search();
				}
			}
		});
		// The keyboard's search or enter key searches in either mode; query setting 1 waits for it
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions may arrive with a null event. A hardware enter is taken only on
				// ACTION_DOWN, so one press searches once, and returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// DetailActivity steps through the listed words from the tapped one
				AppSettings.wordList.clear();
				// The bare words are copied rather than the adapter's lines, so DetailActivity
				// gets lookup keys even while translations are shown.
				AppSettings.wordList.addAll(words);
				AppSettings.wordIndex = pos;
				getActivity().startActivity(new Intent(getActivity(), DetailActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.delayanim);
			}
		});
		view.findViewById(R.id.btn_options).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), OptionsActivity.class));
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.delayanim);
			}
		});
	}
}
