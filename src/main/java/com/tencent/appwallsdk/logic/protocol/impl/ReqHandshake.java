/*
 * Performs the handshake under the "reqhandshake" action, sending a "cklist" array in the request.
 * The reply's "switches", "ck", "hurl" and "stoken" are written into the controller's shared
 * EnvironmentData and saved, and then the controller is told to continue with handleView. A parse
 * failure sends REQHANDSHAKE_FAILED, which needs a non-null handlerMsg since no Handler is passed
 * in.
 */
package com.tencent.appwallsdk.logic.protocol.impl;

import android.os.Message;

import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.logic.data.EnvironmentData;
import com.tencent.appwallsdk.logic.protocol.ProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cmd=reqhandshake
 */
public class ReqHandshake extends ProtocolTask {

	public final int CKLISTSIZE = 3;

	public ReqHandshake() {
		super(null);
	}

	@Override
	protected JSONObject makeBody() {

		JSONObject jo = new JSONObject();
		JSONArray array;
		List<Integer> ckList = new ArrayList<Integer>();
		// With CKLISTSIZE at 3, the array sent is [0, 1, 2].
		for (int i = 0; i < CKLISTSIZE; i++) {
			ckList.add(i);
		}
		array = new JSONArray(ckList);

		try {
			jo.put("cklist", array);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public void onReceiverBody(JSONObject jsonRsp) {
		if (mServerMsgHeader == null) {
			return;
		}
		try {
			EnvironmentData data = QQAppWallController.getInstance().getEnvData();
			// Fields are assigned one by one, so if a later field fails, the earlier ones stay
			// changed in memory while save and handleView are skipped.
			data.switches = jsonRsp.getInt("switches");
			data.ck = jsonRsp.getInt("ck");
			data.hurl = jsonRsp.getString("hurl");
			data.stoken = jsonRsp.getString("stoken");
			data.save();

			// 保存环境数据后继续加载view
			QQAppWallController.getInstance().handleView();
		} catch (JSONException e) {
			this.onDataReceiveFailed();
			e.printStackTrace();
		}
	}

	@Override
	protected void onDataReceiveFailed() {
		if (handlerMsg != null) {
			Message msg = Message.obtain();
			msg.what = AppWallMessage.REQHANDSHAKE_FAILED;
			handlerMsg.sendMessage(msg);
		}
	}

	@Override
	protected String getAction() {
		return "reqhandshake";
	}

}
