/*
 * Reads and writes single typed values in one private preferences file; every writer commits at
 * once, so a read right after a write sees the new value.
 */
package com.fenritra.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地参数存储：所有设置保存在同一个SharedPreferences文件中
 */
public class PreferenceHelper {
	/**
	 * Tests open this file by the same name directly, and a different name starts from an empty
	 * file.
	 */
	private static final String PREFERENCE_NAME = "esmoking";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未保存时返回""
	 */
	public static String get(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static int getInt(Context context, String key) {
		// A missing key gives 0, so a stored 0 and an absent key look alike; a key saved with
		// another type throws ClassCastException.
		return getPreferences(context).getInt(key, 0);
	}

	public static float getFloat(Context context, String key) {
		return getPreferences(context).getFloat(key, 0);
	}

	public static void setParam(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is dropped.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setIntParam(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setFloatParam(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).commit();
	}

	public static void setBooleanParam(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void removePreference(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
