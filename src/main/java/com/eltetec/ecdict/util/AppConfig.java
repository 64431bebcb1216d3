package com.eltetec.ecdict.util;

/**
 * The util files read the app's settings as AppConfig.AppSettings: it is app.favorites.AppSettings
 * under that name, with no members of its own.
 */
public class AppConfig {

	public static class AppSettings extends app.favorites.AppSettings {
	}
}
