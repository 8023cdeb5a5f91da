// Stand-in for the Baidu push SDK's PushManager (not served by any registry). There is no push
// service here: startWork binds at once, answering the app's PushMessageReceiver with a bind result
// made from what it is given (the API key, the app and the device's ANDROID_ID): an app id, a user id
// and a channel id, or an error when there is no API key. Messages reach the receiver as the push
// service's broadcasts (PushMessageReceiver.ACTION_MESSAGE).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork " + context.getPackageName() + " loginType=" + loginType
				+ " apiKey=" + apiKey);
		Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
		bind.putExtra("method", "method_bind");
		if (TextUtils.isEmpty(apiKey)) {
			bind.putExtra("error_msg", 1);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			bind.putExtra("error_msg", 0);
			bind.putExtra("appid", id(apiKey));
			bind.putExtra("user_id", id(apiKey + "/" + device));
			bind.putExtra("channel_id", id(context.getPackageName() + "/" + device));
		}
		context.sendBroadcast(bind);
	}

	private static String id(String from) {
		return Long.toString(UUID.nameUUIDFromBytes(from.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
	}
}
