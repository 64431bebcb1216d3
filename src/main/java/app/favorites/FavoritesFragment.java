/*
 * Lists words from one of several sources picked in a spinner: bookmarks in the "bookmark"
 * preferences, search history in "history", or category words read from the "book" table.
 * reloadList empties the shared items list, refills it with rows of word plus either an index
 * letter or a timestamp, and installs an AlphaAdapter or a DateAdapter. It runs on resume and
 * whenever the fragment is shown again, after which the scroll position saved by the scroll
 * listener is restored. In edit mode taps fill the selected map, which the delete button uses to
 * remove preference keys before cancel reloads. Outside edit mode a tap hands the whole word list
 * to DetailActivity, and the three quiz buttons open their activities only when hasEnoughWords
 * passes.
 */
package app.favorites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.common.ecdict.LetterListBarView;
import com.common.ecdict.SpinnerButtonTwo;
import com.eltetec.ecdict.DetailActivity;
import com.eltetec.ecdict.R;
import com.eltetec.ecdict.RemindFillActivity;
import com.eltetec.ecdict.RemindFindActivity;
import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.WordEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoritesFragment extends Fragment {
	private ImageButton modeButton, editButton;
	private SpinnerButtonTwo sourceSpinner;
	private Button deleteButton, cancelButton, checkAllButton;
	private Button btnFindZh, btnFindEn, btnFill;
	private ListView listView;
	private LetterListBarView letterBar;
	private BaseAdapter adapter;
	/**
	 * Filled by each AlphaAdapter constructor: index i holds the letter when row i starts a new
	 * letter group, and is null for the other rows.
	 */
	private String[] letters;
	/**
	 * Maps a lowercase letter or "#" to the position of the first row in its group; rebuilt by
	 * each AlphaAdapter and read by the letter bar listener.
	 */
	private HashMap<String, Integer> letterIndex;
	/**
	 * 0 means alphabetical order, any other value means newest first; reloaded from the "sortmode"
	 * key in "config" for the bookmark source.
	 */
	private int sortMode = 0;
	private boolean editMode = false;
	/**
	 * Each row is {word, index letter} for alphabetical lists or {word, Long timestamp} for dated
	 * lists; adapters keep this same list object, so it is cleared and refilled in place.
	 */
	private List<Object[]> items = new ArrayList<Object[]>();
	/**
	 * Only key presence marks a word as selected; the stored value is always true.
	 */
	private Map<String, Boolean> selected = new HashMap<String, Boolean>();
	//保存当前listView滚动条的位置
	private int scrollPosition, scrollOffset;

	/**
	 * Counts only the keys that WordEntry.filterAlphabetKeys keeps from bookmarks (position 0) or
	 * history (position 1); category sources get 99, so they always pass. Fewer than 10 shows an
	 * alert and returns false.
	 */
	private boolean hasEnoughWords() {
		int cnt = 0;
		if (sourceSpinner.getPosition() == 0) {
			cnt = WordEntry.filterAlphabetKeys((Map<String, Long>)getActivity().getSharedPreferences("bookmark", Context.MODE_PRIVATE).getAll())
					.size();
		} else if (sourceSpinner.getPosition() == 1) {
			cnt = WordEntry.filterAlphabetKeys((Map<String, Long>)getActivity().getSharedPreferences("history", Context.MODE_PRIVATE).getAll())
					.size();
		}else {
			cnt = 99;
		}
		if (cnt < 10) {
			AlertDialog.Builder builder = AppSettings.createAlertDialogBuilder(getActivity());
			builder.setTitle(R.string.alert);
			builder.setMessage(R.string.wordlistnotless);
			// The dialog closes when the button is tapped; the listener adds nothing else.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
			return false;
		}
		return true;
	}
	/**
	 * 获取单词的首字母
	 * 
	 * @param word
	 *            英文单词字符串
	 * @return 单个小写字母，非字母时返回#
	 */
	private String indexLetter(String word) {
		if (word == null || word.trim().length() == 0)
			return "#";
		// Lowercases, then trims, then takes the first character, so "  Apple" gives "a", while
		// "3D" or a word starting with an accented letter falls outside a-z and gives "#".
		char c = word.toLowerCase().trim().substring(0, 1).charAt(0);
		if (c >= 'a' && c <= 'z') {
			return c + "";
		} else {
			return "#";
		}
	}

	/**
	 * The spinner position comes from the "listsource" key in "config", so the caller must commit
	 * a new position there before calling.
	 */
	private void reloadList() {
		//恢复上次列表
		sourceSpinner.setPosition(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE)
				.getInt("listsource", 0));
		//读取列表
		int source = sourceSpinner.getPosition();
		// Cleared in place because the current adapter still holds this list.
		items.clear();
		if (source == 0) {
			if(editMode){
				editButton.setVisibility(View.INVISIBLE);
				modeButton.setVisibility(View.INVISIBLE);
			}else{
				editButton.setVisibility(View.VISIBLE);
				modeButton.setVisibility(View.VISIBLE);
			}
			sortMode = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("sortmode", 0);
			//我的收藏
			Map<String, Long> bookmarks = (Map<String, Long>) getActivity().getSharedPreferences("bookmark", Context.MODE_PRIVATE).getAll();
			if (sortMode == 0) {
				// 字母排序
				modeButton.setImageResource(R.drawable.icon_sort_time);
				letterBar.setVisibility(View.VISIBLE);
				// Where "bookmark_voice" has a value for a word, that value in lowercase becomes
				// its sort key instead of the word itself.
				Map<String, String> voices = (Map<String, String>)getActivity().getSharedPreferences("bookmark_voice", Context.MODE_PRIVATE).getAll();
				// Each entry is "sortkey&&word", so Arrays.sort orders by sort key. For example,
				// "Zebra" with the voice value "abc" gives "abc&&Zebra", which sorts before
				// "apple&&apple" and is grouped under "a".
				Object[] temp = new Object[bookmarks.size()];
				int i = 0;
				Set<String> words = bookmarks.keySet();
				for (String key : words) {
					if(voices.get(key) != null){
						temp[i] = voices.get(key).toLowerCase() + "&&" + key;
					}else{
						temp[i] = key.toLowerCase() + "&&" + key;
					}
					i++;
				}
				Arrays.sort(temp);
				for (int idx = 0; idx < temp.length; idx++) {
					// row[0] is the sort key that picks the index letter, and row[1] is the word
					// that is shown and used as the preference key.
					String[] row = temp[idx].toString().split("&&");
					items.add(new Object[] { row[1], indexLetter(row[0]) });
				}
				adapter = new AlphaAdapter(getActivity(), items);
			} else { // 时间
				modeButton.setImageResource(R.drawable.icon_sort_az);
				letterBar.setVisibility(View.GONE);
				// 时间排序
				List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(
						bookmarks.entrySet());
				// Compares o2 to o1, so larger timestamps, meaning newer entries, come first.
				Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
					public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
						return (o2.getValue().compareTo(o1.getValue()));
					}
				});
				for (int idx = 0; idx < entries.size(); idx++) {
					// The Long value is kept as-is; DateAdapter parses it back through its string
					// form.
					items.add(new Object[] { entries.get(idx).getKey(), entries.get(idx).getValue() });
				}
				adapter = new DateAdapter(getActivity(), items);
			}
		} else if (source == 1) {
			//搜索历史
			if(editMode){
				editButton.setVisibility(View.INVISIBLE);
			}else{
				editButton.setVisibility(View.VISIBLE);
			}
			modeButton.setVisibility(View.INVISIBLE);
			letterBar.setVisibility(View.GONE);
			SharedPreferences history = getActivity().getSharedPreferences("history", Context.MODE_PRIVATE);
			// This local map hides the items field, so the list rows below are added through
			// this.items.
			Map<String, Long> items = (Map<String, Long>) history.getAll();
			SharedPreferences.Editor edit = history.edit();
			List<Map.Entry<String, Long>> sItems = WordEntry.sortEntriesByValueDesc(items);
			for (int idx = 0; idx < sItems.size(); idx++) {
				// Entries after index 600, in the order sortEntriesByValueDesc returns, are
				// removed from the preferences, so the trim persists on every load.
				if (idx <= 600) {
					this.items.add(new Object[] { sItems.get(idx).getKey(), sItems.get(idx).getValue() });
				} else {
					//只保留前601条历史记录，其余删除
					edit.remove(sItems.get(idx).getKey());
				}
			}
			// commit writes synchronously, so the trimmed history is stored before the list is
			// shown.
			edit.commit();
			adapter = new DateAdapter(getActivity(), this.items);
		} else {
			//关键词
			int category = source - 2;
			if (category < AppSettings.categoryKeys.length) {
				String ckey = AppSettings.categoryKeys[category];
				editButton.setVisibility(View.INVISIBLE);
				modeButton.setVisibility(View.INVISIBLE);
				letterBar.setVisibility(View.VISIBLE);

				// 从数据库中加载分类单词
				SQLiteDatabase db = DictDatabase.getInstance().getDatabase();
				// The category key is used as a column name, and only rows whose flag equals 1 are
				// selected.
				String sql = ckey + " = 1";
				// Case-insensitive ordering keeps each first letter in one contiguous run, which
				// the AlphaAdapter letter grouping relies on.
				Cursor cursor = db.query("book", new String[] { "word" }, sql, null, null, null,
						"word COLLATE NOCASE", null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(0);
					items.add(new Object[] { key, indexLetter(key) });
				}
				cursor.close();
				adapter = new AlphaAdapter(getActivity(), this.items);
			}
		}
		listView.setAdapter(adapter);
		// Called after setAdapter as well, so the list redraws from the refilled rows.
		adapter.notifyDataSetChanged();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only inflates the layout; widgets are looked up and wired in onViewCreated.
		return inflater.inflate(R.layout.tab_favorites, container, false);
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		// Handles show/hide transactions, where onResume is not called again, so the list is
		// rebuilt and its scroll position restored here.
		if(!isHidden){
			reloadList(); 
			listView.setSelectionFromTop(scrollPosition, scrollOffset); 
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Rebuilds on every resume so that preference changes made while the fragment was away
		// appear.
		reloadList(); 
		listView.setSelectionFromTop(scrollPosition, scrollOffset); 
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		modeButton = view.findViewById(R.id.ibtn_mode);
		editButton = view.findViewById(R.id.ibtn_edit);
		sourceSpinner = view.findViewById(R.id.btn_favorite);
		deleteButton = view.findViewById(R.id.btn_del);
		cancelButton = view.findViewById(R.id.btn_cancel);
		checkAllButton = view.findViewById(R.id.btn_checkall);
		btnFindZh = view.findViewById(R.id.btn_findzh);
		btnFindEn = view.findViewById(R.id.btn_finden);
		btnFill = view.findViewById(R.id.btn_fill);
		listView = view.findViewById(R.id.list_view);
		letterBar = view.findViewById(R.id.letterListBarView);
		// 更改排序模式
		modeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flips between the two orders, saves the choice in "config" so reloadList reads
				// it back, then rebuilds.
				if (sortMode == 0) {
					sortMode = 1;
				} else {
					sortMode = 0;
				}
				getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putInt("sortmode", sortMode).commit();
				reloadList();
			}
		});
		// 编辑
		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Enters edit mode with an empty selection; the adapters read editMode and
				// selected in getView, so notifyDataSetChanged redraws every row with delete
				// icons.
				editMode = true;
				modeButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				checkAllButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
				selected.clear();
				deleteButton.setText(getString(R.string.delete));
				adapter.notifyDataSetChanged();
			}
		});
		sourceSpinner.setOnChanger(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// The position must be committed first, because reloadList sets the spinner back
				// from this stored value.
				getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putInt("listsource", sourceSpinner.getPosition()).commit();
				//取消编辑状态
				if (cancelButton.getVisibility() == View.VISIBLE) {
					cancelButton.performClick();
				}
				reloadList();
			}
		});

		btnFindZh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (hasEnoughWords()) {
					Intent intent = new Intent(getActivity(), RemindFindActivity.class);
					// The "finden" extra is the only difference between this button and btnFindEn,
					// which passes true.
					intent.putExtra("finden", false);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.delayanim);
				}
			}
		});
		btnFindEn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (hasEnoughWords()) {
					Intent intent = new Intent(getActivity(), RemindFindActivity.class);
					intent.putExtra("finden", true);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.delayanim);
				}
			}
		});
		btnFill.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (hasEnoughWords()) {
					getActivity().startActivity(
							new Intent(getActivity(), RemindFillActivity.class));
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.delayanim);
				}
			}
		});
		// 取消
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Restores the normal toolbar and reloads, so rows drop their selection styling
				// and any deleted words disappear.
				editMode = false;
				modeButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				checkAllButton.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				reloadList();
			}
		});
		// 删除选中项
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With nothing selected the click does nothing and edit mode stays on.
				if (selected.size() > 0) {
					if (sourceSpinner.getPosition() == 0) {
						// 删除收藏记录
						SharedPreferences bookmark = getActivity().getSharedPreferences(
								"bookmark", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = bookmark.edit();
						// Removes each key from both "bookmark" and "bookmark_voice", so no
						// sort-key override remains for a deleted bookmark.
						SharedPreferences.Editor voiceEdit = getActivity().getSharedPreferences(
								"bookmark_voice", Context.MODE_PRIVATE).edit();
						Set<String> keys = selected.keySet();
						for (String key : keys) {
							edit.remove(key);
							voiceEdit.remove(key);
						}
						edit.commit();
						voiceEdit.commit();
					} else if (sourceSpinner.getPosition() == 1) {
						SharedPreferences history = getActivity().getSharedPreferences(
								"history", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = history.edit();
						Set<String> keys = selected.keySet();
						for (String key : keys) {
							edit.remove(key);
						}
						edit.commit();
					}
					// Other sources delete nothing here, but edit mode still ends and the list
					// reloads.
					cancelButton.performClick();
				}
			}
		});
		// 全选
		checkAllButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acts as a toggle: if every row is already selected it clears the selection,
				// otherwise it selects every word. The delete label then shows the count, for
				// example "Delete (12)".
				if (selected.size() == items.size()) {
					selected.clear();
				} else {
					for (Object[] row : items) {
						selected.put(row[0].toString(), true);
					}
				}
				if (selected.size() > 0) {
					deleteButton.setText(getString(R.string.delete) + " (" + selected.size() + ")");
					deleteButton.setEnabled(true);
				} else {
					deleteButton.setText(getString(R.string.delete));
					deleteButton.setEnabled(false);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// 开始浏览
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (editMode) {
					// Tapping a row in edit mode adds or removes its word and keeps the delete
					// label count and enabled state in step.
					if (selected.get(items.get(pos)[0]) != null) {
						selected.remove(items.get(pos)[0]);
					} else {
						selected.put(items.get(pos)[0].toString(), true);
					}
					if (selected.size() > 0) {
						deleteButton.setText(getString(R.string.delete) + " (" + selected.size()
								+ ")");
						deleteButton.setEnabled(true);
					} else {
						deleteButton.setText(getString(R.string.delete));
						deleteButton.setEnabled(false);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Copies every word in display order so the detail screen can page through
					// them starting at the tapped index.
					AppSettings.wordList.clear();
					for (int idx = 0; idx < items.size(); idx++) {
						AppSettings.wordList.add(items.get(idx)[0].toString());
					}
					AppSettings.wordIndex = pos;
					getActivity().startActivity(new Intent(getActivity(), DetailActivity.class));
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.delayanim);
				}
			}
		});
		// 滚动时记录位置
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible position is taken only once scrolling stops, while the offset
				// is taken on every state change; it is the first child's top and is negative when
				// that row is partly scrolled off.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPosition = listView.getFirstVisiblePosition();
				}
				if (items != null) {
					View cellView = listView.getChildAt(0);
					scrollOffset = cellView != null ? cellView.getTop() : 0;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

		});

		// 点击列表滚动条时
		letterBar.setOnTouchingLetterChangedListener(new LetterListBarView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters with no rows in the current list have no entry and are ignored.
				if (letterIndex.get(s.toLowerCase()) != null) {
					int position = letterIndex.get(s.toLowerCase());
					listView.setSelection(position);
				}
			}
		});
		String data = getString(R.string.favorites_list);
		// The resource string is split on ';' into spinner entries, whose order must match the
		// source positions: 0 bookmarks, 1 history, 2 and up categories.
		String[] row = data.split(";");
		sourceSpinner.setDatalist(row);
	}
	/**
	 * 按日期排序
	 */
	private class DateAdapter extends BaseAdapter {
		private List<Object[]> items;
		private LayoutInflater inflater;

		public DateAdapter(Context ctx, List<Object[]> items) {
			this.inflater = LayoutInflater.from(ctx);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			DateViewHolder holder = null;
			// Reuses recycled rows through the holder stored in the view tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_date, null);
				holder = new DateViewHolder();
				holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
				holder.wordText = (TextView) convertView.findViewById(R.id.word);
				holder.dateText = (TextView) convertView.findViewById(R.id.datetime);
				convertView.setTag(holder);
			} else {
				holder = (DateViewHolder) convertView.getTag();
			}
			Object[] row = items.get(pos);
			holder.wordText.setText(row[0].toString());
			// row[1] holds milliseconds since the epoch and is formatted in the device's default
			// time zone.
			Date date = new Date(Long.parseLong(row[1].toString()));
			holder.dateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
			// Row styling must be set in both branches because recycled views keep their previous
			// state.
			if (editMode) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				if (selected.get(row[0]) != null) {
					holder.deleteIcon.setImageResource(R.drawable.btn_remove_select);
					holder.container.setBackgroundResource(R.drawable.list_pressed);
				} else {
					holder.deleteIcon.setImageResource(R.drawable.btn_remove_none);
					holder.container.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.container.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		private class DateViewHolder {
			public TextView wordText;
			public TextView dateText;
			public ImageView deleteIcon;
			public LinearLayout container;
		}
	}

	/**
	 * Shows words in letter groups, with a header on the first row of each group.
	 */
	private class AlphaAdapter extends BaseAdapter {
		private List<Object[]> items;
		private LayoutInflater inflater;

		public AlphaAdapter(Context ctx, List<Object[]> items) {

			this.inflater = LayoutInflater.from(ctx);
			this.items = items;
			// Rebuilds the fragment's letterIndex and letters as a side effect of construction, so
			// they always describe the list most recently given an AlphaAdapter.
			letterIndex = new HashMap<String, Integer>();
			letters = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				String letter = items.get(i)[1].toString();
				// Row 0 is compared with " ", which never equals a letter or "#", so it always
				// starts a group. For letters a, a, b this gives {a:0, b:2}; if a letter forms
				// more than one run, the start of the last run wins.
				if (!(i - 1 >= 0 ? items.get(i - 1)[1].toString() : " ").equals(letter)) {
					letterIndex.put(letter, i);
					letters[i] = letter;
				}
			}
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			AlphaViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_alpha, null);
				holder = new AlphaViewHolder();
				holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
				holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.wordText = (TextView) convertView.findViewById(R.id.word);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
				convertView.setTag(holder);
			} else {
				holder = (AlphaViewHolder) convertView.getTag();
			}
			Object[] row = items.get(pos);
			holder.wordText.setText(row[0].toString());
			String letter = items.get(pos)[1].toString();
			// Uses the same comparison as the constructor, so a header appears exactly at the
			// positions recorded in letterIndex; "#" is shown as-is by toUpperCase.
			if (!(pos - 1 >= 0 ? items.get(pos - 1)[1].toString() : " ").equals(letter)) {
				holder.alphaText.setVisibility(View.VISIBLE);
				holder.alphaText.setText(letter.toUpperCase());
			} else {
				holder.alphaText.setVisibility(View.GONE);
			}
			// As in DateAdapter, both branches reset the icon and background because recycled rows
			// keep their earlier styling.
			if (editMode) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				if (selected.get(row[0]) != null) {
					holder.deleteIcon.setImageResource(R.drawable.btn_remove_select);
					holder.container.setBackgroundResource(R.drawable.list_pressed);
				} else {
					holder.deleteIcon.setImageResource(R.drawable.btn_remove_none);
					holder.container.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.container.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		private class AlphaViewHolder {
			public TextView alphaText;
			public TextView wordText;
			public ImageView deleteIcon;
			public LinearLayout container;
		}
	}

}
