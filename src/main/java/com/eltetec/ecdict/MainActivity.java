/*
 * Hosts a three-tab dictionary screen and prepares the bundled word database it depends on. Radio
 * buttons pick a tab, the choice is saved in the "config" preferences, and one of three lazily
 * created Fragments is shown in a single container. At startup the database file is checked; if it
 * is unusable, the asset is copied on a background thread, first to the cache directory and then
 * to the external files directory. The worker reports through copyHandler, which records the path
 * and version. Path, speech engine, language and night-mode values live in static AppSettings
 * fields shared with other code.
 */
package com.eltetec.ecdict;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eltetec.ecdict.util.DictDatabase;

import app.favorites.AppSettings;
import app.favorites.SearchFragment;
import app.favorites.FavoritesFragment;
import app.favorites.TranslationFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
		TextToSpeech.OnInitListener {

	private RadioButton dictionaryTab;
	private RadioButton favoriteTab;
	private RadioButton translateTab;
	private Fragment dictionaryFragment;
	private Fragment favoriteFragment;
	private Fragment translateFragment;
	private long lastBackPressTime = 0L;
	private boolean showTtsError = true;

	/**
	 * Built during field initialisation on the UI thread, so the copy thread's messages are
	 * handled on that thread. Message 0 stores the path and version that isDatabaseReady compares
	 * on the next launch. Message 1 removes both keys, so the next launch copies again, and then
	 * shows the failing path in a dialog.
	 */
	private Handler copyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0:
					AppSettings.logDebug("拷贝成功：" + AppSettings.dbPath);
					getSharedPreferences("config", MODE_PRIVATE).edit().putString("dbpath", AppSettings.dbPath).commit();
					getSharedPreferences("config", MODE_PRIVATE).edit().putString("versionName", AppSettings.appVersion).commit();
					break;
				case 1:
					AppSettings.logDebug("拷贝失败：" + AppSettings.dbPath);
					getSharedPreferences("config", MODE_PRIVATE).edit().remove("dbpath").commit();
					getSharedPreferences("config", MODE_PRIVATE).edit().remove("versionName").commit();

					AlertDialog.Builder builder = AppSettings.createAlertDialogBuilder(MainActivity.this);
					builder.setTitle("No SD Permission");
					builder.setMessage(AppSettings.dbPath);
					builder.create().show();
					break;
			}

			return false;
		}
	});

	/**
	 * Deletes any existing file, creates parent directories, and streams the asset in 1 MiB
	 * chunks. On any exception with isFirst true, it switches AppSettings.dbPath to the external
	 * files directory and retries once with isFirst false. A second failure posts message 1, so
	 * recursion is at most two deep.
	 */
	private void copyDatabase(boolean isFirst) {
		try {
			AppSettings.logDebug("拷贝isfirst：" + isFirst);
			AppSettings.logDebug("开始拷贝：" + AppSettings.dbPath);
			File file = new File(AppSettings.dbPath + "dict");
			// Removing the old file first makes sure a stale or half-written copy is replaced; the
			// boolean result is not checked.
			file.delete();
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			InputStream input = getAssets().open("dict");
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 1024];
			int read;
			// read returns -1 at end of stream, and the loop also stops on 0.
			while ((read = input.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, read);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			input.close();
			// Runs only after the file is written and closed, and before success is posted.
			DictDatabase.createInstance();
			copyHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			// Fall back to the external files directory once before reporting failure
			if (isFirst) {
				// Because dbPath is static, the success handler later saves this fallback path
				// instead of the cache path.
				AppSettings.dbPath = getApplicationContext().getExternalFilesDir(null) + "/";
				copyDatabase(false);
			} else {
				copyHandler.sendEmptyMessage(1);
			}
		}
	}

	private void startDatabaseCopy() {
		AppSettings.logDebug("開始复制数据库");
		// Each copy restarts from the cache directory, even if an earlier run succeeded only on
		// external storage.
		AppSettings.dbPath = getCacheDir().getPath() + "/";
		new Thread() {

			@Override
			public synchronized void run() {
				copyDatabase(true);
			}
		}.start();
	}

	/**
	 * finish closes the screen right away, and the process is killed 2000 ms later so the toast
	 * can still be seen.
	 */
	private void exitApp() {
		Toast.makeText(MainActivity.this, "退出中...非常抱歉廣告打擾到您，感恩。祝您學習棒棒，身體健康！", Toast.LENGTH_LONG).show();
		finish();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				System.exit(0);
			}
		}, 2000L);
	}

	/**
	 * Returns true only when the file exists at the current dbPath, the saved versionName equals
	 * appVersion, and a trial read-only query on table "book" succeeds. For example, after an app
	 * update the stored version differs, so it returns false and a fresh copy starts even though
	 * the file exists.
	 */
	private boolean isDatabaseReady() {
		File dbfile = new File(AppSettings.dbPath + "dict");
		boolean version = getSharedPreferences("config", MODE_PRIVATE).getString("versionName", "").equals(AppSettings.appVersion);
		boolean exist = dbfile.exists() && version;
		AppSettings.logDebug("db 存在吗？" + exist);
		if (exist) {
			try {
				SQLiteDatabase mdb = SQLiteDatabase.openDatabase(AppSettings.dbPath + "dict", null,
						SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mdb.query("book", new String[] { "word" }, AppSettings.categoryKeys[1] + " = 1", null, null, null,
						"word COLLATE NOCASE", null).close();
				mdb.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return exist;
	}

	/**
	 * The null checks are needed because each fragment is created only on first selection.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (dictionaryFragment != null) {
			transaction.hide(dictionaryFragment);
		}
		if (favoriteFragment != null) {
			transaction.hide(favoriteFragment);
		}
		if (translateFragment != null) {
			transaction.hide(translateFragment);
		}
	}

	private void resetTabStyles() {
		dictionaryTab.setCompoundDrawablesWithIntrinsicBounds(null,
				ContextCompat.getDrawable(this, R.drawable.icon_tab_dictionary), null, null);
		favoriteTab.setCompoundDrawablesWithIntrinsicBounds(null,
				ContextCompat.getDrawable(this, R.drawable.icon_tab_favorite), null, null);
		translateTab.setCompoundDrawablesWithIntrinsicBounds(null,
				ContextCompat.getDrawable(this, R.drawable.icon_tab_translate), null, null);

		dictionaryTab.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
		favoriteTab.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
		translateTab.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
	}

	/**
	 * Tab 2 is favourites, tab 3 is translation, and any other value is the dictionary. Every call
	 * hides all fragments and greys all tabs, then highlights one tab and either adds its fragment
	 * (first visit) or shows it. commitAllowingStateLoss lets this run even after state has been
	 * saved.
	 */
	private void showTab(int tab) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideFragments(transaction);
		resetTabStyles();
		switch (tab) {
			case 2:
				favoriteTab.setCompoundDrawablesWithIntrinsicBounds(null,
						ContextCompat.getDrawable(this, R.drawable.icon_tab_favorite_select), null, null);
				favoriteTab.setTextColor(ContextCompat.getColor(this, R.color.tab_blue));
				if (favoriteFragment == null) {
					favoriteFragment = new FavoritesFragment();
					transaction.add(R.id.id_content, favoriteFragment);
				} else {
					transaction.show(favoriteFragment);
				}
				break;
			case 3:
				translateTab.setCompoundDrawablesWithIntrinsicBounds(null,
						ContextCompat.getDrawable(this, R.drawable.icon_tab_translate_select), null, null);
				translateTab.setTextColor(ContextCompat.getColor(this, R.color.tab_blue));
				if (translateFragment == null) {
					translateFragment = new TranslationFragment();
					transaction.add(R.id.id_content, translateFragment);
				} else {
					transaction.show(translateFragment);
				}
				break;
			default:
				dictionaryTab.setCompoundDrawablesWithIntrinsicBounds(null,
						ContextCompat.getDrawable(this, R.drawable.icon_tab_dictionary_select), null, null);
				dictionaryTab.setTextColor(ContextCompat.getColor(this, R.color.tab_blue));
				if (dictionaryFragment == null) {
					dictionaryFragment = new SearchFragment();
					transaction.add(R.id.id_content, dictionaryFragment);
				} else {
					transaction.show(dictionaryFragment);
				}
				break;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The chosen item's index in R.array.language becomes both AppSettings.languageMode and the
	 * "language" preference.
	 */
	private void showLanguageDialog() {
		AlertDialog.Builder builder = AppSettings.createAlertDialogBuilder(this);
		builder.setTitle(R.string.jianfanti);
		builder.setItems(R.array.language, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int item) {
				AppSettings.languageMode = item;
				getSharedPreferences("config", MODE_PRIVATE).edit().putInt("language", item).commit();
			}
		});
		builder.create().show();
	}

	/**
	 * listsource is written before the tab is checked. setChecked fires onCheckedChanged, which
	 * saves tab 2 and calls showTab(2).
	 */
	public void selectFavoriteTab() {
		getSharedPreferences("config", MODE_PRIVATE).edit().putInt("listsource", 1).commit();
		favoriteTab.setChecked(true);
	}

	/**
	 * After the activity is recreated, the FragmentManager reattaches the restored fragments.
	 * Capturing them here stops showTab from adding second copies.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (dictionaryFragment == null && fragment instanceof SearchFragment) {
			dictionaryFragment = fragment;
		}
		if (favoriteFragment == null && fragment instanceof FavoritesFragment) {
			favoriteFragment = fragment;
		}
		if (translateFragment == null && fragment instanceof TranslationFragment) {
			translateFragment = fragment;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Only the change to checked does anything, so an unchecked event neither saves nor
		// switches tabs.
		if (isChecked) {
			// An unrecognised button id falls back to the dictionary tab, mode 1.
			int mode = 1;
			switch (button.getId()) {
				case R.id.radio_button1:
					mode = 1;
					break;
				case R.id.radio_button2:
					mode = 2;
					break;
				case R.id.radio_button3:
					mode = 3;
					break;
			}
			getSharedPreferences("config", MODE_PRIVATE).edit().putInt("tab", mode).commit();
			showTab(mode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.main);
		dictionaryTab = (RadioButton) findViewById(R.id.radio_button1);
		dictionaryTab.setOnCheckedChangeListener(this);
		favoriteTab = (RadioButton) findViewById(R.id.radio_button2);
		favoriteTab.setOnCheckedChangeListener(this);
		translateTab = (RadioButton) findViewById(R.id.radio_button3);
		translateTab.setOnCheckedChangeListener(this);

		SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
		// setChecked goes through onCheckedChanged, so the restored tab is saved again and shown
		// before the database check runs.
		switch (config.getInt("tab", 1)) {
			case 2:
				favoriteTab.setChecked(true);
				break;
			case 3:
				translateTab.setChecked(true);
				break;
			default:
				dictionaryTab.setChecked(true);
				break;
		}

		// The copy runs in the background, so the fragments already shown may run before the
		// database file is in place.
		if (!isDatabaseReady()) {
			startDatabaseCopy();
		}

		// launches is still 0 here because it is only incremented below, so together with initlang
		// this limits the dialog to the first launch.
		if (!config.getBoolean("initlang", false) && config.getInt("launches", 0) == 0) {
			showLanguageDialog();
		}

		int count = config.getInt("launches", 0) + 1;
		config.edit().putInt("launches", count).commit();

		// Runs only when count is exactly 5, that is on the fifth launch, and only on API 23 or
		// later.
		if (count == 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 2);
		}

		if (AppSettings.adsEnabled) {
			com.eltetec.ecdict.util.AdManager.getInstance().preloadNativeAd(this);
		}
		// Reads the night bit from the current configuration before AppSettings.resetConfig runs.
		AppSettings.isNight = (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES;
		AppSettings.resetConfig();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id that onOptionsItemSelected matches to exit.
		menu.add(0, 0, 0, getString(R.string.exitapp));
		return true;
	}

	@Override
	protected void onDestroy() {
		com.eltetec.ecdict.util.AdManager.getInstance().destroyNativeAd();
		AppSettings.stopSpeech();
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		AppSettings.logDebug("tts:" + status);
		if (status == TextToSpeech.SUCCESS) {
			// A rate of 0.6 speaks more slowly than the normal rate of 1.0.
			AppSettings.tts.setSpeechRate(0.6f);
		} else {
			// showTtsError starts true and is cleared after the first toast, so the failure
			// message appears at most once per activity instance.
			if (showTtsError) {
				Toast.makeText(MainActivity.this, "Could not initialize TextToSpeech.", Toast.LENGTH_LONG).show();
				showTtsError = false;
			}
			// On failure the engine is stopped through AppSettings, and onResume creates a new one
			// only if AppSettings.tts is null.
			AppSettings.stopSpeech();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		// A press more than 2000 ms after the last recorded one only shows a hint and records the
		// time. For example, presses at t=0 and t=1500 exit the app, while a press at t=2500 shows
		// the hint again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
			Toast.makeText(this, R.string.againpress_exit, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			exitApp();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != 0) {
			return false;
		}
		exitApp();
		return true;
	}

	@Override
	protected void onResume() {
		// The engine is a static field, created only while it is null, with this activity as its
		// init listener. onInit then reports the result asynchronously.
		if (AppSettings.tts == null) {
			AppSettings.tts = new TextToSpeech(this, this);
		}
		super.onResume();
	}
}
