/*
 * Tests OptionsActivity, which is opened through MainActivity's options button with the intent
 * that button starts. Each setting row opens a list dialog. Picking an item must store its index
 * in the config preferences, show the matching string-array entry beside the row, and update the
 * static AppSettings fields, and running DictApplication.onCreate() again must read the values
 * back. Other rows export and import bookmarks as ec.txt in the app's external files directory,
 * and the link rows send view, share and mail intents.
 */
package com.eltetec.ecdict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.eltetec.ecdict.util.DictDatabase;
import com.eltetec.ecdict.util.SpanBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import app.favorites.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	private MainActivity main;
	private ActivityController<OptionsActivity> controller;

	private OptionsActivity open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitForDictionary(main);
		main.findViewById(R.id.btn_options).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(OptionsActivity.class, intent).setup();
		return controller.get();
	}

	private static AlertDialog click(OptionsActivity o, int row) {
		o.findViewById(row).performClick();
		// Idling shows the dialog that the click opened before the latest dialog is fetched.
		TestApp.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String word(String w) {
		// Element 2 of the spans built from the lookup holds the text in which the simplified 浇水
		// and the traditional 澆水 are checked.
		return SpanBuilder.buildSpans(DictDatabase.getInstance().lookupWord(main, w, false)).get(2).toString();
	}

	@Test
	public void eachSettingIsSavedShownReadBackAndApplied() {
		OptionsActivity o = open();
		SharedPreferences config = o.getSharedPreferences("config", 0);
		assertTrue(word("water").contains("浇水"));
		int size = AppSettings.fontSize, colour = AppSettings.colorPrimary;
		String[] keys = { "language", "fsize", "ui", "query", "speak", "quick" };
		int[] rows = { R.id.rl_language, R.id.rl_fsize, R.id.rl_ui, R.id.rl_query, R.id.rl_speak, R.id.rl_quick };
		int[] tvs = { R.id.tv_language, R.id.tv_fsize, R.id.tv_ui, R.id.tv_query, R.id.tv_speak, R.id.tv_quick };
		int[] arrays = { R.array.language, R.array.fsize, R.array.ui, R.array.query, R.array.speak, R.array.quick };
		// The index picked in each dialog, in the same order as keys; for example, language 1
		// later makes the traditional 澆水 appear.
		int[] picks = { 1, 3, 2, 1, 2, 1 };
		for (int i = 0; i < keys.length; i++) {
			shadowOf(click(o, rows[i])).clickOnItem(picks[i]);
			// The key is passed as the assertion message, so a failure names the setting that did
			// not save.
			assertEquals(keys[i], picks[i], config.getInt(keys[i], -1));
			assertEquals(o.getResources().getStringArray(arrays[i])[picks[i]],
					((TextView) o.findViewById(tvs[i])).getText().toString());
		}
		assertTrue(AppSettings.isTraditionalChinese());
		assertTrue(word("water").contains("澆水"));
		// Picking fsize 3 enlarges fontSize, and picking ui 2 changes colorPrimary and sets
		// gradientShader.
		assertTrue(AppSettings.fontSize > size);
		assertNotEquals(colour, AppSettings.colorPrimary);
		assertNotNull(AppSettings.gradientShader);

		// Display item 2 switches the app to night mode and recreates the activity, so
		// controller.get() then returns a new instance, and its tv_display shows the choice.
		shadowOf(click(o, R.id.rl_display)).clickOnItem(2);
		TestApp.idle();
		assertEquals(2, config.getInt("display", -1));
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertNotEquals(o, controller.get());
		assertTrue("night", AppSettings.isNight);
		assertEquals(o.getResources().getStringArray(R.array.display)[2],
				((TextView) controller.get().findViewById(R.id.tv_display)).getText().toString());

		// Zeroing every field and turning night mode off before onCreate() shows that the values
		// come back from the preferences: ui 2 returns as colorScheme and display 2 as themeMode.
		AppSettings.languageMode = AppSettings.fontSizeLevel = AppSettings.themeMode = AppSettings.colorScheme = 0;
		AppSettings.queryMode = AppSettings.speakMode = AppSettings.quickMode = 0;
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		((DictApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertArrayEquals(new int[] { 1, 3, 2, 1, 2, 1, 2 },
				new int[] { AppSettings.languageMode, AppSettings.fontSizeLevel, AppSettings.colorScheme,
						AppSettings.queryMode, AppSettings.speakMode, AppSettings.quickMode,
						AppSettings.themeMode });
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertTrue(AppSettings.fontSize > size);
	}

	@Test
	public void exportKeepsTheOldBackupAndImportMergesIt() throws Exception {
		OptionsActivity o = open();
		File dir = o.getExternalFilesDir(null), ec = new File(dir, "ec.txt");
		// Exporting with no bookmarks writes no ec.txt, and importing then opens a dialog titled
		// notfindec.
		click(o, R.id.rl_export);
		assertFalse(ec.exists());
		assertEquals(o.getString(R.string.notfindec), shadowOf(click(o, R.id.rl_import)).getTitle().toString());

		SharedPreferences bookmark = o.getSharedPreferences("bookmark", 0);
		bookmark.edit().putLong("apple", 1L).putLong("water", 2L).commit();
		AlertDialog d = click(o, R.id.rl_export);
		assertEquals(o.getString(R.string.exportedtosddown), shadowOf(d).getTitle().toString());
		// ec.txt holds one bookmarked word per line, and the lines are compared as a set so their
		// order does not matter.
		assertEquals(new TreeSet<>(Arrays.asList("apple", "water")), new TreeSet<>(Files.readAllLines(ec.toPath())));
		// A second export renames the old file to ec_ followed by 8 digits, _, 6 digits and .txt,
		// and writes a new ec.txt; in sorted order ec.txt comes first, because '.' sorts before
		// '_'.
		click(o, R.id.rl_export);
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertTrue(names[1], names[1].matches("ec_\\d{8}_\\d{6}\\.txt"));

		bookmark.edit().clear().commit();
		// Importing after the bookmarks are cleared restores both keys and shows the imported
		// toast.
		click(o, R.id.rl_import);
		assertEquals(o.getString(R.string.imported), ShadowToast.getTextOfLatestToast());
		assertEquals(new TreeSet<>(Arrays.asList("apple", "water")), bookmark.getAll().keySet());
	}

	@Test
	public void linksSendTheirIntents() {
		OptionsActivity o = open();
		o.findViewById(R.id.rl_comment).performClick();
		Intent i = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.eltetec.ecdict", i.getDataString());
		o.findViewById(R.id.rl_share).performClick();
		i = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		o.findViewById(R.id.rl_feedback).performClick();
		i = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto", i.getData().getScheme());
		o.findViewById(R.id.rl_privacy_policy).performClick();
		i = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https", i.getData().getScheme());

		// With checkActivities(true), an intent that no activity resolves is not started; comment
		// and feedback then start nothing, and no exception leaves the click.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		o.findViewById(R.id.rl_comment).performClick();
		o.findViewById(R.id.rl_feedback).performClick();
		assertNull(shadowOf(o).getNextStartedActivity());
	}
}
