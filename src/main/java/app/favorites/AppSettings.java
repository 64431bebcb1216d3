package app.favorites;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings and shared state. The settings are indexes into the arrays language, fsize,
 * display, ui, query, speak and quick, loaded from prefs "config" at start and saved by
 * OptionsActivity.
 */
public class AppSettings {
	public static boolean debugMode = false;
	/** The dictionary folder, ending in "/". */
	public static String dbPath = "";
	public static String appVersion = "";
	/** The category columns of table "book", in the order of R.string.favorites_list after its first two. */
	public static String[] categoryKeys = { "cet4", "cet6", "toefl" };

	public static int languageMode = 0;
	public static int fontSizeLevel = 1;
	public static int themeMode = 0;
	public static int colorScheme = 0;
	public static int queryMode = 0;
	public static int speakMode = 0;
	public static int quickMode = 0;

	public static boolean adsEnabled = true;
	public static boolean isNight = false;
	public static List<String> wordList = new ArrayList<String>();
	public static int wordIndex = 0;
	public static TextToSpeech tts;

	public static String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";
	public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
	public static String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

	public static int fontSizeTiny, fontSizeSmall, fontSize, fontSizeLarge, fontSizeHuge;
	public static int colorPrimary, colorText, colorTextSecondary, colorMuted, colorAccent, colorAccentAlt, colorHint;
	public static Shader gradientShader;

	// Per colour scheme (blue, green, orange): primary and accent, for day and for night.
	private static final int[] PRIMARY_DAY = { 0xFF1565C0, 0xFF2E7D32, 0xFFE65100 };
	private static final int[] PRIMARY_NIGHT = { 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D };
	private static final int[] ACCENT_DAY = { 0xFFC62828, 0xFF6A1B9A, 0xFF00695C };
	private static final int[] ACCENT_NIGHT = { 0xFFEF9A9A, 0xFFCE93D8, 0xFF80CBC4 };

	public static boolean isTraditionalChinese() {
		return languageMode == 1;
	}

	/** Derives the font sizes (sp) from fontSizeLevel and the colours from colorScheme and isNight. */
	public static void resetConfig() {
		fontSize = 14 + 2 * fontSizeLevel;
		fontSizeTiny = fontSize / 2;
		fontSizeSmall = fontSize - 3;
		fontSizeLarge = fontSize + 2;
		fontSizeHuge = fontSize + 10;

		colorPrimary = (isNight ? PRIMARY_NIGHT : PRIMARY_DAY)[colorScheme];
		colorAccent = (isNight ? ACCENT_NIGHT : ACCENT_DAY)[colorScheme];
		colorAccentAlt = (isNight ? PRIMARY_DAY : PRIMARY_NIGHT)[colorScheme];
		colorText = isNight ? 0xFFEEEEEE : 0xFF212121;
		colorTextSecondary = isNight ? 0xFFCCCCCC : 0xFF424242;
		colorMuted = isNight ? 0xFF9E9E9E : 0xFF757575;
		colorHint = isNight ? 0xFF90A4AE : 0xFF607D8B;
		// The orange scheme draws the headword with a gradient from primary to accent.
		gradientShader = colorScheme == 2
				? new LinearGradient(0, 0, 300, 0, colorPrimary, colorAccent, Shader.TileMode.CLAMP) : null;
	}

	public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context, isNight ? android.R.style.Theme_DeviceDefault_Dialog_Alert
				: android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}

	public static void stopSpeech() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
	}

	public static void logDebug(String msg) {
		if (debugMode) {
			Log.d("ecdict", msg);
		}
	}
}
