/*
 * Reads and writes single string and boolean values in one private SharedPreferences file; each
 * setter opens its own editor and uses apply, which updates the in-memory values at once and
 * writes to disk later.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences file.
 */
public class SPUtils {

	private static final String FILE_NAME = "commcenter_sp";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void setStringValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getStringValue(Context context, String key) {
		// A missing key reads as the empty string, not null.
		return prefs(context).getString(key, "");
	}

	public static boolean getBooleanValue(Context context, String key) {
		// A missing key reads as false.
		return prefs(context).getBoolean(key, false);
	}
}
