package com.torsazo.talktvgame.utils;

import android.os.Build;

public class AppUtil {

	/**
	 * True on a Lenovo device, which gets the custom action bar.
	 */
	public static boolean isLenovo() {
		return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
