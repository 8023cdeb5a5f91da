/*
 * Reads and writes the cache quality choice under one key in the default shared preferences. When
 * the key is unset, it falls back to the super-quality string resource.
 */
package com.torsazo.talktvgame.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torsazo.talktvdota2.R;

public class PreferenceUtil {

	public static String getCacheQualityString(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("cache_quality", context.getString(R.string.super_quality));
	}

	public static void saveCacheQualityString(Context context, String quality) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("cache_quality", quality);
		// commit writes synchronously, and its success flag is ignored.
		editor.commit();
	}
}
