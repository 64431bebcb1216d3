package com.eltetec.ecdict.util;

import android.content.Context;

import com.eltetec.ecdict.R;

import app.favorites.AppSettings;

/**
 * The online services' base URL comes from one setting: prefs "config" key "server", defaulting to
 * the string resource "server".
 */
public class AppUtils {

	public static final String CHINESE_SIMPLIFIED = "zh-CN";
	public static final String CHINESE_TRADITIONAL = "zh-TW";

	private static String serverUrl = "";

	public static void initialize(Context context) {
		serverUrl = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("server", context.getString(R.string.server));
	}

	public static String getAURL(Context context) {
		initialize(context);
		return serverUrl;
	}

	public static String getGoogleBaseUrl(String url) {
		return url;
	}

	public static String getV3BaseUrl(String url) {
		return url;
	}

	public static String getTranslateHost(String url) {
		return url;
	}

	public static String getV2BaseUrl() {
		return serverUrl;
	}

	public static String getTtsServerUrl() {
		return serverUrl;
	}

	public static String getLanguageEnv() {
		return AppSettings.isTraditionalChinese() ? CHINESE_TRADITIONAL : CHINESE_SIMPLIFIED;
	}

	// The shipped dict stores plain UTF-8 text, so text passes between it and the screen as it is.
	public static String encodeText(String text) {
		return text;
	}

	public static String decodeText(String text) {
		return text;
	}

	public static String encodeBase64(byte[] data) {
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}
}
