/*
 * Forwards non-empty log text to the static showHandle Handler as a Message with what 1; with no
 * handler set, nothing is sent.
 */
package com.tencent.appwallsdk.logic;

import android.os.Handler;
import android.os.Message;

public class ProtocolLog {
	public static Handler showHandle = null;

	public static void Show(String params) {

		if (null != showHandle && params != null && params.length() > 0) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = params;
			showHandle.sendMessage(msg);
		}
	}

}
