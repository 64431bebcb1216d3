package com.eltetec.ecdict.util;

import android.app.Activity;
import android.content.res.AssetManager;

import app.favorites.AppSettings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class TranslateSigner{

	private static TranslateSigner instance;	
	
	static String computeTk(AssetManager assetManager, String source) {
		String tkk = "";
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("js");
		try (InputStreamReader script = new InputStreamReader(assetManager.open("A.js"))) {
			engine.eval(script);
			if (engine instanceof Invocable) {
				Invocable iengine = (Invocable) engine;
				tkk = String.valueOf(iengine.invokeFunction("token", source));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppSettings.logDebug("A tk:"+tkk);
		return tkk;
	}

	static String computeSign(AssetManager assetManager, String source,String gtk) {
		String sign = "";
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("js");
		try (InputStreamReader script = new InputStreamReader(assetManager.open("C.js"))) {
			engine.eval(script);
			if (engine instanceof Invocable) {
				Invocable iengine = (Invocable) engine;
				sign = String.valueOf(iengine.invokeFunction("token", source,gtk));
			}
		} catch (ScriptException | NoSuchMethodException | FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		AppSettings.logDebug("C sign:"+sign);
		return sign;
	}
	
	public static TranslateSigner getInstance(Activity activity) {
		if (instance == null) {
			AppUtils.initialize(activity);
			instance = new TranslateSigner();
		}
		return instance;
	}
	
	
	
	public String encodeBytes(byte[] data) {
		if (data == null) {
			return "";
		}
		return AppUtils.encodeBase64(data);
	}
	
	
	public String encodeText(String text) {
		return AppUtils.encodeText(text);
	}
	
	public String decodeText(String text) {
		return AppUtils.decodeText(text);
	}
	
}
