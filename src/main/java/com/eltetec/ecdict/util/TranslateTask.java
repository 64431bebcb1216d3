package com.eltetec.ecdict.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eltetec.ecdict.R;

import app.favorites.AppSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateTask extends AsyncTask<Object, Integer, String> implements Handler.Callback {

	private ProgressDialog progressDialog;
	private String serverUrl;
	private AssetManager assetManager;
	public static String debugTrace = "";
	private String requestBaiduTranslate(String from, String to, String input) {
		debugTrace += "-C-";
		try {
			String urlStr = AppUtils.getV2BaseUrl() + "/v2transapi";
			urlStr += "?from=" + from;
			urlStr += "&to=" + to;
			urlStr += "&query=" + URLEncoder.encode(input, "UTF-8");
			String sign = TranslateSigner.computeSign(assetManager, input,"320305.131321201");
			urlStr += "&transtype=translang";
			urlStr += "&simple_means_flag=3";
			urlStr += "&sign=" + sign;
			urlStr += "&token=YOUR_TOKEN";
			AppSettings.logDebug("C url:" + urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(9000);
			conn.setConnectTimeout(9000);
			String userAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.80 Safari/537.36";
			conn.setRequestProperty("User-Agent", userAgent);
			String contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			conn.setRequestProperty("Content-Type", contentType);
			String cookie = "BAIDUID=YOUR_BAIDUID:FG=1; BIDUPSID=YOUR_BIDUPSID; "
					+ "PSTM=1539792428; "
					+ "REALTIME_TRANS_SWITCH=1; FANYI_WORD_SWITCH=1; HISTORY_SWITCH=1; SOUND_SPD_SWITCH=1;"
					+ " SOUND_PREFER_SWITCH=1; "
					+ "to_lang_often=%5B%7B%22value%22%3A%22en%22%2C%22text%22%3A%22%u82F1%u8BED%22%7D%2C%7B%22value%22%3A%22zh%22%2C%22text%22%3A%22%u4E2D%u6587%22%7D%5D;"
					+ " from_lang_often=%5B%7B%22value%22%3A%22zh%22%2C%22text%22%3A%22%u4E2D%u6587%22%7D%2C%7B%22value%22%3A%22en%22%2C%22text%22%3A%22%u82F1%u8BED%22%7D%5D; "
					+ "BDORZ=B490B5EBF6F3CD402E515D22BCDA1598; "
					+ "H_WISE_SIDS=132693_126126_127759_114551_132110_128063_132686_133598_120142_132286_131602_133017_132909_133041_131247_132440_130763_132393_132378_132325_132213_131517_132260_118884_118867_118850_118827_118797_131649_131576_132840_131534_131529_132604_107320_132590_132783_133569_132771_133351_132565_133478_132890_129650_133164_127027_132558_132251_132538_133290_133472_131905_128892_132294_132552_132674_133387_131423_133213_133415_110085_127969_123290_131748_127319_133194_127416_132280_131751_132725_133179_132974_131959_100459; "
					+ "Hm_lvt_afd111fa62852d1f37001d1f980b6800=1561522343,1561522487,1561522547; "
					+ "BDUSS=YOUR_BDUSS; "
					+ "Hm_lvt_64ecd82404c51e03dc91cb9e8c025574=1561779471,1561780823,1561781491,1561782450; "
					+ "MCITY=-317%3A; "
					+ "locale=zh; "
					+ "yjs_js_security_passport=YOUR_SECURITY_PASSPORT";
					
			conn.setRequestProperty("Cookie", cookie);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			int code = conn.getResponseCode();
			AppSettings.logDebug("C code:" + code);
			debugTrace += "code："+code;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream instream = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(instream));
				StringBuffer result = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					result.append(line);
				}
				br.close();
				String response = result.toString();
				AppSettings.logDebug("C result:" + response);
				debugTrace += " result："+response;
				JSONObject json = new JSONObject(response);
				json = json.getJSONObject("trans_result");
				JSONArray jarray = json.getJSONArray("data");
				String tran = "";
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject info = jarray.getJSONObject(i);
					String vs = info.getString("dst");
					tran += vs +"\n";
				}
				return tran;
			}
		} catch (Exception e) {
			e.printStackTrace();
			debugTrace += "-C异常-"+e.getClass().getName();
		}
		return null;
	}

	private String requestTranslateV3(String from, String to, String input) {
		debugTrace += "-B-";
		try {
			String urlStr = AppUtils.getV3BaseUrl(serverUrl) + "/ttranslatev3";
			urlStr += "?fromLang=" + from;
			urlStr += "&to=" + to;
			urlStr += "&text=" + URLEncoder.encode(input, "UTF-8");
			AppSettings.logDebug("B url:" + urlStr);
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(9000);
			conn.setConnectTimeout(9000);
			String userAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.80 Safari/537.36";
			conn.setRequestProperty("User-Agent", userAgent);
			String contentType = "application/x-www-form-urlencoded";
			conn.setRequestProperty("Content-Type", contentType);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			int code = conn.getResponseCode();
			AppSettings.logDebug("B code:" + code);
			debugTrace += "code："+code;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream instream = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(instream));
				StringBuffer result = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					result.append(line);
				}
				br.close();
				String response = result.toString();
				AppSettings.logDebug("B result:" + response);
				debugTrace += " result："+response;
				JSONArray array = new JSONArray(response);
				JSONObject json = array.getJSONObject(0);
				json = json.getJSONArray("translations").getJSONObject(0);
				return json.getString("text");
			}
		} catch (Exception e) {
			e.printStackTrace();
			debugTrace += "-B异常-"+e.getClass().getName();
		}
		return null;
	}

	private String requestGoogleTranslate(String from, String to, String input, String hl) {
		debugTrace += "-A-";
		try {
			String urlStr = AppUtils.getGoogleBaseUrl(serverUrl) + "/translate_a/single";
			urlStr += "?dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=ss&dt=t&otf=2&ssel=0&tsel=0&kc=2&client=webapp";
			urlStr += "&sl=" + from;
			urlStr += "&tl=" + to;
			urlStr += "&hl=" + hl;// --> hl
			String tk = TranslateSigner.computeTk(assetManager, input);
			urlStr += "&tk=" + tk;
			urlStr += "&q=" + URLEncoder.encode(input, "UTF-8");
			AppSettings.logDebug("A url:" + urlStr);
			// GET
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(9000);
			conn.setConnectTimeout(9000);
			String userAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.80 Safari/537.36";
			conn.setRequestProperty("User-Agent", userAgent);
			int code = conn.getResponseCode();
			AppSettings.logDebug("A code:" + code);
			debugTrace += "code："+code;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream instream = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(instream));
				StringBuffer result = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					result.append(line);
				}
				br.close();
				String response = result.toString();
				AppSettings.logDebug("A result:" + response);
				debugTrace += " result："+response;
				JSONArray json = new JSONArray(response);
				json = json.getJSONArray(0);
				String tran = "";
				for (int i = 0; i < (json.length()-1); i++) {
				    JSONArray info = json.getJSONArray(i);
				    String vs = info.getString(0);
				    tran += vs;
				}
				return tran;

			}
		} catch (Exception e) {
			e.printStackTrace();
			debugTrace += "-A异常-"+e.getClass().getName();
		}
		return null;
	}
	
	public TranslateTask(Activity act) {
		serverUrl = AppUtils.getAURL(act);
		assetManager = act.getResources().getAssets();
		progressDialog = ProgressDialog.show(act, "", act.getString(R.string.wating));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				TranslateTask.this.cancel(true);
				progressDialog = null;
			}
			
		});
	}

	private String translateViaBaidu(String from, String to, String input) {
		String sa = from;
		sa = sa.replace("fr", "fra");
		sa = sa.replace("es", "spa");
		sa = sa.replace("ar", "ara");
		sa = sa.replace("ko", "kor");
		sa = sa.replace("hi", "yue");
		
		String ta = to;
		ta = ta.replace("zh-CN", "zh");
		ta = ta.replace("zh-TW", "cht");
		ta = ta.replace("fr", "fra");
		ta = ta.replace("es", "spa");
		ta = ta.replace("ar", "ara");
		ta = ta.replace("ko", "kor");
		ta = ta.replace("hi", "yue");
		
		return requestBaiduTranslate(sa, ta,input);
	}
	private String translateViaV3(String from, String to, String input) {
		String sa = from;
		sa = sa.replace("zh", "auto");
		sa = sa.replace("auto", "auto-detect");
		String ta = to;
		ta = ta.replace("zh-CN", "zh-Hans");
		ta = ta.replace("zh-TW", "zh-Hant");
		return requestTranslateV3(sa, ta,input);
	}
	private String translateViaGoogle(String from, String to, String input) {
		return requestGoogleTranslate(from, to, input, AppUtils.getLanguageEnv());
	}
	
	@Override
	protected String doInBackground(Object... args) {
		String from = args[0].toString();
		String to = args[1].toString();
		String input = args[2].toString();
		debugTrace = "";
		
		String result = translateViaGoogle(from, to, input);
		if(result==null || result.isEmpty()) {
			result = translateViaBaidu(from, to, input);
			if(result==null || result.isEmpty()) {
				result = translateViaV3(from, to, input);
			}
		}
		ProgressDialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			progressDialog = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		AppSettings.logDebug("翻译结果:" + result);
		
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		handleMessage(msg);
		super.onPostExecute(result);
	}

	@Override
	public boolean handleMessage(Message msg) {
		throw null;
	}

	
}
