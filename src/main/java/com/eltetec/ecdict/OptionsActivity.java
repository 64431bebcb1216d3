/*
 * Runs the settings screen of an English-Chinese dictionary. onCreate fills each setting row's
 * label from an index kept in a static AppSettings field, and wires each row to a list dialog.
 * Picking an item writes its index back to that field, saves it under a key in the "config"
 * preferences and refreshes the label. Other rows back up the keys of the "bookmark" preferences
 * to a text file and read them back, check TTS data through an activity result with request code
 * 111, or hand off to mail, store, share and browser intents.
 */
package com.eltetec.ecdict;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.favorites.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * 系统设置
 * 
 */
public class OptionsActivity extends AppCompatActivity {
	/**
	 * Shows each posted message's text as a toast on the thread that built the activity. Text
	 * longer than 12 characters gets the long duration: "No words to backup" (18 characters) stays
	 * up long, and anything of 12 or fewer shows briefly.
	 */
	private Handler toastHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj must be non-null, which holds because showToast always posts the String it
			// was given.
			String txt = msg.obj.toString();
			if (txt.length() > 12) {
				Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
			}
			// Returning false leaves the message unmarked, so the Handler's own handleMessage
			// still runs after this callback.
			return false;
		}
	});


	/**
	 * Picking an index stores it in speakMode and under "speak". Indices 0 and 1 also start a TTS
	 * data check, whose outcome comes back through onActivityResult rather than here.
	 */
	private void showSpeakDialog() {
		AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(this);
		dialog.setItems(R.array.speak, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				AppSettings.speakMode = which;
				// commit writes to disk synchronously before the label is updated, so the choice
				// survives an immediate exit.
				getSharedPreferences("config", MODE_PRIVATE).edit().putInt("speak", which).commit();
				((TextView) findViewById(R.id.tv_speak))
						.setText(getResources().getStringArray(R.array.speak)[AppSettings.speakMode]);

				// Only modes below 2 start the check; higher modes skip it.
				if (AppSettings.speakMode < 2) {
					checkTtsData();
				}

			}
		});
		dialog.show();
	}

	/**
	 * Queues the text on toastHandler, so the toast appears after the current callback returns.
	 */
	private void showToast(String msg) {
		toastHandler.obtainMessage(0, msg).sendToTarget();
	}

	/**
	 * Same pattern as the other setting dialogs. AppSettings.resetConfig is called only after
	 * colorScheme holds the new value.
	 */
	private void showUiDialog() {
		AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(this);
		dialog.setItems(R.array.ui, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				AppSettings.colorScheme = which;
				AppSettings.resetConfig();
				getSharedPreferences("config", MODE_PRIVATE).edit().putInt("ui", which).commit();
				((TextView) findViewById(R.id.tv_ui))
						.setText(getResources().getStringArray(R.array.ui)[AppSettings.colorScheme]);
			}
		});
		dialog.show();
	}

	/**
	 * Starts the platform activity that checks TTS voice data, with request code 111 so
	 * onActivityResult can recognise the reply. Returns false only when no activity can handle the
	 * intent; showSpeakDialog ignores the return value.
	 */
	private boolean checkTtsData() {
		try {
			Intent i = new Intent();
			i.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(i, 111);
			return true;
		} catch (ActivityNotFoundException ex) {
			return false;
		}
	}

	/**
	 * Opens a mail composer already addressed and filled in. The subject comes from a string
	 * resource, and the body holds app version, device model, Android release and network country
	 * code. If no app handles the mailto intent, the exception is only logged and nothing is
	 * shown.
	 */
	private void sendFeedback() {
		String version = "\n\n\nVersion : " + AppSettings.appVersion;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String body1 = "\nDevice : " + Build.MODEL;
		String body2 = "\nAndroid : " + Build.VERSION.RELEASE;
		String body3 = "\nCountry : " + telephonyManager.getNetworkCountryIso();
		// Six newlines in total (three here and three at the start of version) lead the body,
		// leaving space above the device details for the user's own text.
		String body = "\n\n\n" + version + body1 + body2 + body3;
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:feedback@mail.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Export, import and both row click handlers all call this, so they always point at the same
	 * ec.txt in the app's external files directory.
	 */
	private String getBackupPath() {
		return getApplicationContext().getExternalFilesDir(null) + "/ec.txt";
	}

	/**
	 * Writes every key of the "bookmark" preferences, one per line, and ignores their values. With
	 * no keys it shows a toast and returns false without touching the file. Any existing backup is
	 * renamed first so it is not overwritten.
	 */
	private boolean exportBookmarks() {
		try {
			SharedPreferences favorites = getSharedPreferences("bookmark", MODE_PRIVATE);
			Set<String> favoritesWords = favorites.getAll().keySet();
			int size = favoritesWords.size();
			if (size < 1) {
				showToast("No words to backup");
				return false;
			}

			renameOldBackup();
			File file = new File(getBackupPath());
			FileOutputStream out = new FileOutputStream(file);
			StringBuilder sb = new StringBuilder();
			for (String word : favoritesWords) {
				sb.append(word + "\n");
			}
			out.write(sb.toString().getBytes());
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			showToast("No SD Permission");
		}
		return false;
	}

	/**
	 * Moves an existing backup aside by putting the current time into its name, so ".../ec.txt"
	 * becomes ".../ec_yyyyMMdd_HHmmss.txt". The result of renameTo is not checked.
	 */
	private void renameOldBackup() {
		String path = getBackupPath();
		File file = new File(path);
		if (file.exists()) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String now = df.format(new Date());
			file.renameTo(new File(path.replace(".txt", "_" + now + ".txt")));
		}

	}

	/**
	 * Reads the backup as UTF-8 and stores each non-blank line as a bookmark key, with the current
	 * time in milliseconds as its value. Keys already present are kept, and a key that is also in
	 * the file gets a fresh timestamp. A line is only trimmed for the blank test, so its spaces
	 * stay in the key.
	 */
	private boolean importBookmarks() {
		File file = new File(getBackupPath());
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			SharedPreferences.Editor editor = getSharedPreferences("bookmark", MODE_PRIVATE).edit();
			String line = null;
			while ((line = in.readLine()) != null) {
				if ("".equals(line.trim())) {
					continue;
				}
				editor.putLong(line, new Date().getTime());
			}
			// Nothing is saved until every line has been read; an exception before this point
			// drops the whole import.
			editor.commit();
			in.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("No SD Permission：" + file.getAbsolutePath());
		}
		return false;
	}

	/**
	 * Offers to reinstall the TTS voice data or to open the system TTS settings. Both actions stop
	 * current speech before leaving, and Cancel only closes the dialog.
	 */
	private void showTtsDataErrorDialog() {
		AppSettings.createAlertDialogBuilder(this).setTitle("TTS引擎数据错误").setMessage("您需要重新下載TTS離綫引擎數據!")
				.setPositiveButton("重新下載", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AppSettings.stopSpeech();
						startActivity(new Intent("android.speech.tts.engine.INSTALL_TTS_DATA"));
					}
				}).setNeutralButton("TTS設置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AppSettings.stopSpeech();
						Intent settingsIntent = new Intent("com.android.settings.TTS_SETTINGS");
						startActivity(settingsIntent);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Acts only when the choice differs from the current themeMode. It maps 0, 1 and 2 to
	 * follow-system, light and dark night modes, then recreates the activity so the new mode
	 * applies. Choosing the same value does nothing, so there is no needless recreation.
	 */
	private void showDisplayDialog() {
		AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(this);
		dialog.setItems(R.array.display, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				if (AppSettings.themeMode != which) {
					AppSettings.themeMode = which;
					getSharedPreferences("config", MODE_PRIVATE).edit().putInt("display", which).commit();
					((TextView) findViewById(R.id.tv_display))
							.setText(getResources().getStringArray(R.array.display)[AppSettings.themeMode]);

					if (AppSettings.themeMode == 0) {
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
					}
					if (AppSettings.themeMode == 1) {
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					}
					if (AppSettings.themeMode == 2) {
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					}
					recreate();
				}
			}
		});
		dialog.show();
	}

	/**
	 * As in showUiDialog, AppSettings.resetConfig runs after the new font level is stored in the
	 * field and before it is saved.
	 */
	private void showFontSizeDialog() {
		AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(this);
		dialog.setItems(R.array.fsize, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				AppSettings.fontSizeLevel = which;
				AppSettings.resetConfig();
				getSharedPreferences("config", MODE_PRIVATE).edit().putInt("fsize", which).commit();
				((TextView) findViewById(R.id.tv_fsize))
						.setText(getResources().getStringArray(R.array.fsize)[AppSettings.fontSizeLevel]);

			}
		});
		dialog.show();

	}

	/**
	 * Same pattern as the other dialogs: field, "language" preference key, then label.
	 */
	private void showLanguageDialog() {
		AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(this);
		dialog.setItems(R.array.language, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				AppSettings.languageMode = which;
				getSharedPreferences("config", MODE_PRIVATE).edit().putInt("language", which).commit();
				((TextView) findViewById(R.id.tv_language))
						.setText(getResources().getStringArray(R.array.language)[AppSettings.languageMode]);

			}
		});
		dialog.show();
	}

	/**
	 * Stores the chosen index under the "query" preference key and updates its label.
	 */
	private void showQueryDialog() {
		AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(this);
		dialog.setItems(R.array.query, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				AppSettings.queryMode = which;
				getSharedPreferences("config", MODE_PRIVATE).edit().putInt("query", which).commit();
				((TextView) findViewById(R.id.tv_query))
						.setText(getResources().getStringArray(R.array.query)[AppSettings.queryMode]);

			}
		});
		dialog.show();
	}

	/**
	 * Stores the chosen index under the "quick" preference key and updates its label.
	 */
	private void showQuickDialog() {
		AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(this);
		dialog.setItems(R.array.quick, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				AppSettings.quickMode = which;
				getSharedPreferences("config", MODE_PRIVATE).edit().putInt("quick", which).commit();
				((TextView) findViewById(R.id.tv_quick))
						.setText(getResources().getStringArray(R.array.quick)[AppSettings.quickMode]);
			}
		});
		dialog.show();
	}

	/**
	 * Handles only the reply to checkTtsData. Any result other than a pass, including a cancelled
	 * check, opens the error dialog; other request codes go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 111) {
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				showTtsDataErrorDialog();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From API 19 onward the status bar is made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Each label is looked up by an index from AppSettings, so every stored index must lie
		// inside its string array or this throws.
		setContentView(R.layout.option);
		((TextView) findViewById(R.id.tv_language))
				.setText(getResources().getStringArray(R.array.language)[AppSettings.languageMode]);
		((TextView) findViewById(R.id.tv_fsize))
				.setText(getResources().getStringArray(R.array.fsize)[AppSettings.fontSizeLevel]);
		((TextView) findViewById(R.id.tv_display))
				.setText(getResources().getStringArray(R.array.display)[AppSettings.themeMode]);
		((TextView) findViewById(R.id.tv_ui)).setText(getResources().getStringArray(R.array.ui)[AppSettings.colorScheme]);
		((TextView) findViewById(R.id.tv_query))
				.setText(getResources().getStringArray(R.array.query)[AppSettings.queryMode]);
		((TextView) findViewById(R.id.tv_speak))
				.setText(getResources().getStringArray(R.array.speak)[AppSettings.speakMode]);

		((TextView) findViewById(R.id.tv_quick))
				.setText(getResources().getStringArray(R.array.quick)[AppSettings.quickMode]);
		((TextView) findViewById(R.id.tv_titleversion)).setText(getString(R.string.app_name) + " v" + AppSettings.appVersion);

		// The return button and the back key both finish with the same exit animation.
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.delayanim, R.anim.push_up_out);
			}

		});

		findViewById(R.id.rl_language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanguageDialog();
			}
		});

		findViewById(R.id.rl_fsize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontSizeDialog();
			}
		});

		findViewById(R.id.rl_display).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDisplayDialog();
			}
		});

		findViewById(R.id.rl_ui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUiDialog();
			}
		});

		findViewById(R.id.rl_query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQueryDialog();
			}
		});

		findViewById(R.id.rl_speak).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpeakDialog();
			}
		});

		findViewById(R.id.rl_quick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuickDialog();
			}
		});

		findViewById(R.id.rl_export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the path shortened to the part from "/Android/data/" onward, so
				// ".../0/Android/data/pkg/files/ec.txt" becomes "/Android/data/pkg/files/ec.txt".
				// If the marker is absent (-1), the full path is kept.
				if (exportBookmarks()) {
					String path = getBackupPath();
					int i = path.indexOf("/Android/data/");
					if (i > 0) {
						path = path.substring(i);
					}
					AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(OptionsActivity.this);
					dialog.setTitle(R.string.exportedtosddown);
					dialog.setMessage(path);
					dialog.create().show();
				}
			}

		});

		findViewById(R.id.rl_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Imports only when the backup file exists; otherwise a dialog shows the same
				// shortened path.
				File file = new File(getBackupPath());
				if (file.exists()) {
					if (importBookmarks()) {
						showToast(getString(R.string.imported));
					}
				} else {
					String path = file.getAbsolutePath();
					int i = path.indexOf("/Android/data/");
					if (i > 0) {
						path = path.substring(i);
					}
					AlertDialog.Builder dialog = AppSettings.createAlertDialogBuilder(OptionsActivity.this);
					dialog.setTitle(R.string.notfindec);
					dialog.setMessage("No Permission or " + path);
					dialog.create().show();
				}
			}
		});

		findViewById(R.id.rl_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the app's store page through the market scheme, and only logs the
				// exception when no app can handle it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a fixed promotional text through a system chooser titled with the activity
				// title.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharetofriend));
				intent.putExtra(Intent.EXTRA_TEXT,
						"簡單易用的[英漢字典]！\n  Android版: https://play.google.com/store/apps/details?id=YOUR_PACKAGE_ID \n  iPhone版: https://itunes.apple.com/app/idYOUR_APP_ID");
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		});

		findViewById(R.id.rl_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});

		findViewById(R.id.rl_privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri policyLink = Uri.parse("https://privacypolicies.com/privacy/view/YOUR_POLICY_ID");
				Intent browser = new Intent(Intent.ACTION_VIEW, policyLink);
				startActivity(browser);
			}
		});

	}

	/**
	 * Handles back on key release so the custom exit animation also applies to the hardware back
	 * key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.delayanim, R.anim.push_up_out);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
