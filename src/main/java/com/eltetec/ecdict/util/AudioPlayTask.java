/*
 * Pronounces a word off the UI thread: doInBackground passes the word and language to playWord,
 * which by AppSettings.speakMode plays a file from fetchAudioFile with MediaPlayer, speaks through
 * the shared TextToSpeech engine, or tries the file and then the engine. fetchAudioFile checks a
 * per-language cache under audioDir and otherwise tries three HTTP sources, each saving through
 * downloadToFile. Failures post message 0 or 1 to messageHandler, which shows a toast on the
 * constructing thread. The constructor's progress dialog closes when doInBackground has started
 * playback or the user cancels.
 */
package com.eltetec.ecdict.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.eltetec.ecdict.R;

import app.favorites.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Parameters are the word and the language. Cached or downloaded audio is played, with fallback to
 * system TTS depending on AppSettings.speakMode. Build it on the UI thread, because the
 * constructor shows a dialog and creates a Handler on the current thread.
 */
public class AudioPlayTask extends AsyncTask<Object, Integer, String> {

    /**
     * Root of the audio cache, ending in "audio/"; each language gets its own subfolder.
     */
    private String audioDir;
    /**
     * Base URL from AppUtils.getAURL, from which downloadTranslateTts derives its host.
     */
    private String audioBaseUrl;
    /**
     * Current player, released and cleared by its completion listener.
     */
    private MediaPlayer mediaPlayer;
    private AssetManager assets;
    /**
     * Set to null once dismissed or cancelled, so doInBackground does not dismiss it a second
     * time.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the constructing thread's looper; message 0 reports a network or permission
     * failure, 1 an unplayable word.
     */
    private Handler messageHandler;

    public AudioPlayTask(Activity activity) {
        audioBaseUrl = AppUtils.getAURL(activity);
        assets = activity.getResources().getAssets();

        SharedPreferences config = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Uses the "dbpath" preference when set, otherwise the app cache directory; a base C
        // yields C/audio/.
        audioDir = config.getString("dbpath", activity.getCacheDir().getPath()) + "/" + "audio/";

        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.wating));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) asks AsyncTask to interrupt the worker; nulling the field keeps
                // doInBackground from dismissing the dialog again.
                AudioPlayTask.this.cancel(true);
                progressDialog = null;
            }
        });

        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Message 0 tells a missing INTERNET permission apart from a network
                        // failure.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(activity, activity.getString(R.string.errornetwork), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.error_permission), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        Toast.makeText(activity, activity.getString(R.string.canotplay), Toast.LENGTH_LONG).show();
                        break;
                }
                // Returning false lets the Handler also call its own handleMessage, which does
                // nothing here.
                return false;
            }
        });
    }


    private File downloadBaiduTts(String word, String language, File audioFile) {
        // Maps app codes to this source's codes by chained substring replacement, so order
        // matters: "zh-TW" becomes "zh", "ko" becomes "kor", "hi" becomes "yue"; unlisted codes
        // pass unchanged.
        language = language.replace("zh-CN", "zh").replace("zh-TW", "zh")
                .replace("fr", "fra").replace("es", "spa")
                .replace("ar", "ara").replace("ko", "kor").replace("hi", "yue");
        // word arrives already URL-encoded from fetchAudioFile and is appended as is.
        String url = AppUtils.getTtsServerUrl() + "/gettts?lan=" + language + "&text=" + word + "&spd=3&source=web";
        int res = downloadToFile(url, audioFile);
        return res == 0 ? audioFile : null;
    }

    private File downloadTranslateTts(String word, String language, File audioFile, String wordRaw) {
        // q carries the encoded word, while the tk parameter is computed by
        // TranslateSigner.computeTk from the raw word and the app assets.
        String url = AppUtils.getTranslateHost(audioBaseUrl) + "/translate_tts?ie=UTF-8&q=" + word + "&tl=" + language + "&client=webapp&tk="
                + TranslateSigner.computeTk(assets, wordRaw);
        int res = downloadToFile(url, audioFile);
        return res == 0 ? audioFile : null;
    }

    /**
     * The cache name is the language's folder, then the URL-encoded word plus ".ecmp3". An
     * existing file is returned with no network access. Otherwise the three sources are tried in
     * order. Returns null when all of them fail.
     */
    private File fetchAudioFile(String word, String language) {
        // UTF-8 is a charset every Java platform must support, so this catch is not expected to
        // run; if it did, wordEncode would stay null and be concatenated as "null".
        String wordEncode = null;
        try {
            wordEncode = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: word "ice cream" with language "en" gives audioDir + "en/ice+cream.ecmp3",
        // since URLEncoder turns a space into +.
        String path = audioDir + language + "/" + wordEncode + ".ecmp3";
        File audioFile = new File(path);
        // Creates the language folder so downloadToFile can create the file inside it.
        if (!audioFile.getParentFile().exists()) {
            audioFile.getParentFile().mkdirs();
        }
        if (audioFile.exists()) {
            return audioFile;
        }
        // try each TTS source in turn, all writing to the same cache file
        File result = downloadTranslateTts(wordEncode, language, audioFile, word);
        if (result == null) {
            result = downloadBaiduTts(wordEncode, language, audioFile);
            if (result == null) {
                result = downloadYoudaoTts(wordEncode, language, audioFile);
            }
        }
        return result;
    }

    private File downloadYoudaoTts(String word, String language, File audioFile) {
        // Chained replacement: "zh-CN" and "zh-TW" become "zh" and then "zh-CHS"; "en" becomes
        // "eng".
        language = language.replace("zh-CN", "zh").replace("zh-TW", "zh")
                .replace("zh", "zh-CHS").replace("en", "eng");
        String url = "http://tts.youdao.com/fanyivoice?keyfrom=speaker-target&word=" + word + "&le=" + language;
        int res = downloadToFile(url, audioFile);
        return res == 0 ? audioFile : null;
    }

    /**
     * Returns 0 only for HTTP 200 with the body copied into audioFile, overwriting earlier
     * contents; any other status or an exception returns -1 after deleting the file, so a partial
     * download never stays as a cache hit. A 200 with an empty body still returns 0 and leaves an
     * empty file.
     */
    private int downloadToFile(String url, File audioFile) {
        try {
            AppSettings.logDebug("audio url:" + url);
            HttpURLConnection audio = (HttpURLConnection) new URL(url).openConnection();
            audio.setRequestMethod("GET");
            // Both limits are 9 seconds, applied separately to connecting and to each read.
            audio.setReadTimeout(9000);
            audio.setConnectTimeout(9000);
            audio.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.80 Safari/537.36");
            AppSettings.logDebug("audio code:" + audio.getResponseCode());
            if (audio.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = audio.getInputStream();
                audioFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(audioFile);
                byte[] buffer = new byte[2048];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                AppSettings.logDebug("audio down ok");
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioFile.exists()) {
            audioFile.delete();
        }
        return -1;
    }

    /**
     * Mode 0 plays the file and falls back to TTS on any failure, mode 1 uses TTS only, mode 2
     * plays the file and posts message 0 on any failure; other values do nothing. A file whose
     * player reports a duration under 1 ms is deleted as bad.
     */
    private void playWord(final String word, final String language) {
        if (AppSettings.speakMode == 0) {
            final File audioFile = fetchAudioFile(word, language);
            if (audioFile != null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    FileInputStream mediaFile = new FileInputStream(audioFile);
                    // MediaPlayer takes the descriptor during setDataSource and does not need the
                    // caller's stream afterwards, which is why the stream may be closed after
                    // start.
                    mediaPlayer.setDataSource(mediaFile.getFD());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mp.getDuration() < 1) {
                                if (audioFile.exists()) {
                                    audioFile.delete();
                                }
                                speakWithTts(word, language);
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                            // Example: a 40-character sentence is deleted after playing and
                            // downloaded again next time, while words of up to 32 characters stay
                            // cached.
                            if (word.length() > 32) {    // 对于句子，节省空间删除音频文件
                                if (audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }
                        }
                    });
                    mediaPlayer.start();
                    mediaFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }
                    speakWithTts(word, language);
                }
            } else {
                speakWithTts(word, language);
            }
        } else if (AppSettings.speakMode == 1) {
            speakWithTts(word, language);
        } else if (AppSettings.speakMode == 2) {
            final File audioFile = fetchAudioFile(word, language);
            if (audioFile != null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    FileInputStream mediaFile = new FileInputStream(audioFile);
                    mediaPlayer.setDataSource(mediaFile.getFD());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mp.getDuration() < 1) {
                                if (audioFile.exists()) {
                                    audioFile.delete();
                                }
                                messageHandler.sendEmptyMessage(0); // 提示没网
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                            if (word.length() > 32) {
                                if (audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }
                        }
                    });
                    mediaPlayer.start();
                    mediaFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }
                    messageHandler.sendEmptyMessage(0); // 提示没网
                }
            } else {
                messageHandler.sendEmptyMessage(0); // 提示没网
            }
        }
    }

    /**
     * Uses the shared engine in AppSettings.tts; QUEUE_FLUSH drops anything still being spoken,
     * and the method returns once speak() has queued the text, not when speech ends. A language
     * reported as missing data still passes the LANG_NOT_SUPPORTED check.
     */
    private void speakWithTts(String word, String language) {
        // LANG_NOT_SUPPORTED shows the unsupported-language toast. No engine, or any speak() result
        // other than SUCCESS, falls through to the error toast.
        if (AppSettings.tts != null && AppSettings.tts.setLanguage(Locale.forLanguageTag(language)) != TextToSpeech.LANG_NOT_SUPPORTED) {
            if (AppSettings.tts.speak(word, TextToSpeech.QUEUE_FLUSH, null) == TextToSpeech.SUCCESS) {
                return;
            }
        } else if (AppSettings.tts != null) {
            messageHandler.sendEmptyMessage(1);
            return;
        }
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    protected String doInBackground(Object... objects) {
        final String word = objects[0].toString();
        final String language = objects[1].toString();

        if ("auto".equals(language)) {
            messageHandler.sendEmptyMessage(1);    // 不支持语言
        } else {
            playWord(word, language);
        }
        // Copied to a local because the cancel listener can null the field at any time; the dialog
        // closes once playback has started, not when it ends.
        ProgressDialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            progressDialog = null;
        }
        return null;
    }
}
