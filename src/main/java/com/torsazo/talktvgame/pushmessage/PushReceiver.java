package com.torsazo.talktvgame.pushmessage;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.torsazo.talktvgame.net.NetConnectionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu push's answers: the bind result's user and channel ids are registered with the content server
 * ("uploadPushInfo"); a pushed message {"type": "privateMsg" | "reply" | "beiAt"} sets that unread flag
 * in the "pushMessage" preferences, which the user panel shows as its badge.
 */
public class PushReceiver extends PushMessageReceiver implements NetConnectionListener {

	/** Baidu's device type of an Android device. */
	private static final int DEVICE_TYPE_ANDROID = 3;

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			new UploadPushInfoTask(this, "uploadPushInfo").executeParallel(context, DEVICE_TYPE_ANDROID, userId, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		try {
			String type = new JSONObject(message).optString("type");
			if ("privateMsg".equals(type) || "reply".equals(type) || "beiAt".equals(type)) {
				context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit().putBoolean(type, true).commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}
}
