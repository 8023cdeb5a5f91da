// Stand-in for the Baidu push SDK's PushManager (not served by any registry).
// There is no push service here, and the tree has no push receiver to hand a bind result
// (channel id, user id) to, so startWork only records the call in the log.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork " + context.getPackageName() + " loginType=" + loginType
				+ " apiKey=" + apiKey);
	}
}
