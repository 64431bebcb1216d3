/*
 * Runs MainActivity under Robolectric and checks what its start and exit leave behind. The first
 * test covers a first launch, which stores dbpath (the cache directory plus "/") and versionName
 * in the "config" preferences, copies a non-empty dict file and shows a language dialog. It then
 * checks that a tab choice written to "tab" is restored by a second launch that asks no question.
 * The second test ends the app in two ways: by pressing back twice, and by choosing the menu item
 * with id 0.
 */
package com.eltetec.ecdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.favorites.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchCopiesTheDictionaryAsksTheLanguageOnceAndRestoresTheTab() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = first.get();
		// The copy runs in the background, so without this wait dbpath may not be stored yet and
		// the asserts that follow would fail.
		TestApp.waitForDictionary(activity);
		SharedPreferences config = activity.getSharedPreferences("config", 0);
		assertEquals(activity.getCacheDir().getPath() + "/", config.getString("dbpath", null));
		assertEquals("1.0", config.getString("versionName", null));
		assertTrue(new File(config.getString("dbpath", null) + "dict").length() > 0);

		AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(language.isShowing());
		// Choosing item 1 stores language 1, and that value switches AppSettings to traditional
		// Chinese.
		shadowOf(language).clickOnItem(1);
		assertEquals(1, config.getInt("language", 0));
		assertTrue(AppSettings.isTraditionalChinese());

		((RadioButton) activity.findViewById(R.id.radio_button3)).setChecked(true);
		assertEquals(3, config.getInt("tab", 0));
		// The first activity is torn down, and the dialog shadow is reset, so that the null check
		// below sees only what the second launch shows.
		first.pause().stop().destroy();
		ShadowAlertDialog.reset();

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((RadioButton) second.findViewById(R.id.radio_button3)).isChecked());
		// The stored language makes the second launch skip the dialog, so none is recorded after
		// the reset.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backTwiceOrTheMenuExitEndsTheApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		// A single back press is not enough to close the app; only the second one finishes it.
		assertFalse(activity.isFinishing());
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());

		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The item with id 0 acts as the exit item, and true means MainActivity handled the
		// selection.
		assertTrue(other.onOptionsItemSelected(new RoboMenuItem(0)));
		assertTrue(other.isFinishing());
	}
}
