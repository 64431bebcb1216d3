package com.eltetec.ecdict;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.eltetec.ecdict.util.AdManager;

import app.favorites.AppSettings;

/**
 * The app's start: loads the settings that OptionsActivity saves in prefs "config" into AppSettings
 * before any activity runs.
 */
public class DictApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
		AppSettings.dbPath = config.getString("dbpath", getCacheDir().getPath() + "/");
		AppSettings.languageMode = config.getInt("language", 0);
		AppSettings.fontSizeLevel = config.getInt("fsize", 1);
		AppSettings.themeMode = config.getInt("display", 0);
		AppSettings.colorScheme = config.getInt("ui", 0);
		AppSettings.queryMode = config.getInt("query", 0);
		AppSettings.speakMode = config.getInt("speak", 0);
		AppSettings.quickMode = config.getInt("quick", 0);
		try {
			AppSettings.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The same modes as OptionsActivity's display setting: follow the system, light, dark.
		int[] nightModes = { AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO,
				AppCompatDelegate.MODE_NIGHT_YES };
		AppCompatDelegate.setDefaultNightMode(nightModes[AppSettings.themeMode]);
		AppSettings.adsEnabled = AdManager.getInstance().canShowAd(this);
		AppSettings.resetConfig();
	}
}
