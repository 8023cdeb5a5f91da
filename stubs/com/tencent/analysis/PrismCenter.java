// Stand-in for the Tencent analytics class com.tencent.analysis.PrismCenter (not served by any
// registry). It answers from the device: the Q-IMEI is the device's Android id, the channel the
// package that installed the app (null when unknown, as the caller allows).
package com.tencent.analysis;

import android.content.Context;
import android.provider.Settings;

public class PrismCenter {

	public static String getQimei(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getChannel(Context context) {
		return context.getPackageManager().getInstallerPackageName(context.getPackageName());
	}
}
