/*
 * Exercises the translation tab of MainActivity against the services object s, whose base URL is
 * saved as the "server" preference before radio_button3 opens the tab. start() also installs
 * MediaPlayer shadows that give every clip a 1000 ms duration and add each created player to
 * players, which the audio tests poll. Helpers type into et_inputstr, press the translate button
 * and wait for tv_result to fill, or open a language spinner's popup and pick a row. Adding an
 * endpoint name to s.off makes that service answer with code 503, and this drives the fallback,
 * error and cache paths.
 */
package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltetec.ecdict.MainActivity;
import com.eltetec.ecdict.R;
import com.eltetec.ecdict.TestApp;
import com.eltetec.ecdict.util.AudioPlayTask;
import com.eltetec.ecdict.util.TranslateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stub.services.ServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class TranslationFragmentTest {
	ActivityController<MainActivity> ctl;
	MainActivity act;
	ServicesStandIn s;
	List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void start() throws Exception {
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		act = ctl.get();
		TestApp.waitForDictionary(act);
		s = ServicesStandIn.start(0);
		// The URL is written before the tab is selected, so the requests that the tab makes use
		// s.baseUrl().
		act.getSharedPreferences("config", 0).edit().putString("server", s.baseUrl()).commit();
		v(R.id.radio_button3).performClick();
		// Runs the work that selecting the tab posted, so the tab's views are ready before the
		// tests touch them.
		TestApp.idle();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(sp));
	}

	@After
	public void stop() {
		s.stop();
		// Resets the static speak and language modes and stops any speech still running, so the
		// next test starts from the defaults.
		AppSettings.speakMode = 0;
		AppSettings.languageMode = 0;
		AppSettings.stopSpeech();
	}

	View v(int id) {
		return act.findViewById(id);
	}

	String text(int id) {
		return ((Button) v(id)).getText().toString();
	}

	void click(int id) {
		// The enabled check turns a click on a disabled button into a test failure instead of a
		// silent no-op.
		assertTrue(v(id).isEnabled());
		v(id).performClick();
	}

	String result() {
		return ((EditText) v(R.id.tv_result)).getText().toString();
	}

	String translate(String in) {
		((EditText) v(R.id.et_inputstr)).setText(in);
		((EditText) v(R.id.tv_result)).setText("");
		click(R.id.ibtn_exchange);
		// Because tv_result was cleared just before, this wait tells a fresh answer from the last
		// one; without the clearing, a second translate would return at once with the old text.
		TestApp.waitUntil(() -> result().length() > 0);
		return result();
	}

	void choose(int spinner, int pos) {
		v(spinner).performClick();
		// The spinner shows its choices in the latest popup window, and clicking row pos has to
		// close it.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		((ListView) p.getContentView()).performItemClick(null, pos, pos);
		assertFalse(p.isShowing());
	}

	void speak(String word) {
		((EditText) v(R.id.et_inputstr)).setText(word);
		click(R.id.ibtn_radio1);
	}

	File cached(String encoded) {
		// The cache path is the dbpath preference plus audio/en/, the encoded word and .ecmp3; for
		// example, good morning is passed as good+morning.
		return new File(act.getSharedPreferences("config", 0).getString("dbpath", null) + "audio/en/" + encoded + ".ecmp3");
	}

	@Test
	public void translatesBothWaysAndCopiesTheResult() {
		// Before any input, the translate button, the result speak button and the result copy
		// button are all disabled.
		assertFalse(v(R.id.ibtn_exchange).isEnabled());
		assertFalse(v(R.id.ibtn_radio2).isEnabled());
		assertFalse(v(R.id.ibtn_copy2).isEnabled());
		assertEquals("你好世界", translate("hello world"));
		assertTrue(v(R.id.ibtn_radio2).isEnabled());
		click(R.id.ibtn_copy2);
		ClipboardManager clip = act.getSystemService(ClipboardManager.class);
		assertEquals("你好世界", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(act.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

		// With languageMode 1 the same English input returns traditional characters, and with 0 it
		// returns simplified ones.
		AppSettings.languageMode = 1;
		assertEquals("謝謝", translate("thank you"));
		AppSettings.languageMode = 0;
		assertEquals("谢谢", translate("thank you"));

		// Row 1 of each spinner selects 中 文 as the source and English as the target, which
		// reverses the direction.
		choose(R.id.sb_source, 1);
		choose(R.id.sb_target, 1);
		assertEquals("中 文", text(R.id.sb_source));
		assertEquals("English", text(R.id.sb_target));
		assertEquals("thank you", translate("谢谢"));
		click(R.id.ibtn_copy1);
		assertEquals("谢谢", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void choosesAndSwapsLanguagesAndKeepsThem() {
		assertEquals("English", text(R.id.sb_source));
		assertEquals("中 文", text(R.id.sb_target));
		choose(R.id.sb_source, 3);
		choose(R.id.sb_target, 1);
		// Source row 3 is Français and target row 1 is English, so the swap gives English to
		// Français.
		click(R.id.ibtn_swap);
		assertEquals("English", text(R.id.sb_source));
		assertEquals("Français", text(R.id.sb_target));

		choose(R.id.sb_source, 0);
		// When the source is row 0, the detect choice, the swap leaves both spinners unchanged.
		click(R.id.ibtn_swap);
		assertEquals(act.getString(R.string.detect), text(R.id.sb_source));
		assertEquals("Français", text(R.id.sb_target));

		// Pausing saves the spinner rows to the tran_lang preferences, here 0 for detect and 2 for
		// Français, and a newly built activity restores the target from them.
		ctl.pause();
		assertEquals(0, act.getSharedPreferences("tran_lang", 0).getInt("lang_s", -1));
		assertEquals(2, act.getSharedPreferences("tran_lang", 0).getInt("lang_t", -1));
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.idle();
		assertEquals("Français", text(R.id.sb_target));
	}

	@Test
	public void nextServiceAnswersWhenOneIsOffAndAllOffShowsTheTrace() {
		// With translate_a off, service A answers 503 and C then answers 200, and the trace
		// records both in that order.
		s.off.add("translate_a");
		assertEquals("你好", translate("hello"));
		assertTrue(TranslateTask.debugTrace.startsWith("-A-code：503-C-code：200"));
		// With C also off, the trace records C failing with 503 and then B answering 200.
		s.off.add("v2transapi");
		assertEquals("你好", translate("hello"));
		assertTrue(TranslateTask.debugTrace.contains("-C-code：503-B-code：200"));
		// The Chinese-to-English direction still succeeds while A and C are off.
		choose(R.id.sb_source, 1);
		choose(R.id.sb_target, 1);
		assertEquals("thank you", translate("谢谢"));

		// With all three services off, the result is an error text that ends with the full trace,
		// copying stays enabled, and a network-error toast is shown.
		s.off.add("ttranslatev3");
		String r = translate("hello");
		assertTrue(r.startsWith("出現錯誤"));
		assertTrue(r.endsWith(TranslateTask.debugTrace));
		assertTrue(r.contains("-B-code：503"));
		assertTrue(v(R.id.ibtn_copy2).isEnabled());
		assertEquals(act.getString(R.string.errornetwork), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadsAWordOnceThenPlaysItFromTheCache() {
		// The first play downloads the clip, writes it to the cache file and starts exactly one
		// player.
		speak("good morning");
		TestApp.waitUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		File f = cached("good+morning");
		// The file must be larger than 44 bytes, and its size is kept to show later that a second
		// play does not rewrite it.
		assertTrue(f.length() > 44);
		long size = f.length();

		// Both audio endpoints are off, so the second AudioPlayTask can only play from the cache:
		// a second player starts, the file size is unchanged and no toast appears.
		s.off.add("translate_tts");
		s.off.add("gettts");
		new AudioPlayTask(act).execute("good morning", "en");
		TestApp.waitUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(size, f.length());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void speakSettingChoosesAudioOrTextToSpeech() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech tts = shadowOf(AppSettings.tts);
		// With speakMode 1, text-to-speech speaks the word, no audio file is cached and no player
		// is created.
		AppSettings.speakMode = 1;
		speak("hello");
		TestApp.waitUntil(() -> "hello".equals(tts.getLastSpokenText()));
		assertFalse(cached("hello").exists());
		assertTrue(players.isEmpty());

		// With speakMode 0 and both audio endpoints off, playback falls back to text-to-speech,
		// and nothing is cached.
		s.off.add("translate_tts");
		s.off.add("gettts");
		AppSettings.speakMode = 0;
		speak("world");
		TestApp.waitUntil(() -> "world".equals(tts.getLastSpokenText()));
		assertFalse(cached("world").exists());

		// With speakMode 2 and the services off, a network-error toast is shown and no text is
		// spoken, so the spoken list still holds only the two earlier entries.
		AppSettings.speakMode = 2;
		speak("apple");
		TestApp.waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(act.getString(R.string.errornetwork), ShadowToast.getTextOfLatestToast());
		assertEquals(2, tts.getSpokenTextList().size());

		// Source row 3 is Français, and only English was made available to text-to-speech, so
		// speakMode 1 shows the canotplay toast.
		AppSettings.speakMode = 1;
		choose(R.id.sb_source, 3);
		speak("bonjour");
		TestApp.waitUntil(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(act.getString(R.string.canotplay), ShadowToast.getTextOfLatestToast());
	}
}
