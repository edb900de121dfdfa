/*
 * Static access to the default SharedPreferences. SetPref stores the instance that every other
 * method reads. Writes use commit, so they are on disk when the call returns.
 */
package com.bridania.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences; SetPref must run before the rest.
 */
public class AppPreference {

	/**
	 * Null until SetPref runs; any getter or setter called earlier fails.
	 */
	private static SharedPreferences preferences;

	public static void SetPref(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public static void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * An int kept under key.
	 */
	public static int getVersion(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public static void setVersion(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * Stored as a plain boolean, so it shares its keys with getBoolean and setBoolean.
	 */
	public static void setUpdated(String key, boolean value) {
		setBoolean(key, value);
	}
}
