/*
 * Keeps the recorder's boolean flags by key in its own private preferences file. Each call reads
 * or writes that file directly, and writes go through apply, which saves them in the background.
 */
package com.zalvoria.libsv2.util.qupai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The recorder's settings kept across runs. */
public class AppGlobalSetting {

	private final SharedPreferences mPreferences;

	public AppGlobalSetting(Context context) {
		mPreferences = context.getSharedPreferences("qupai_global_setting", Context.MODE_PRIVATE);
	}

	/**
	 * The Boolean comes from a primitive read, so it is never null; defaultValue is returned when
	 * the key was never saved.
	 */
	public Boolean getBooleanGlobalItem(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void saveGlobalConfigItem(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}
