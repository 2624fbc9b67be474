/*
 * Stores and reads string values in private SharedPreferences files named by the caller.
 */
package com.ixtalor.countrypd.utils;

import android.content.Context;

/**
 * SharedPreferences读写，未保存过的值为"0"
 */
public class SharedPreferencesUtil {

	public static String get(Context context, String file, String key) {
		// Absent keys yield "0", so a stored "0" cannot be told apart from nothing stored.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "0");
	}

	public static void save(Context context, String file, String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is discarded.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
