/*
 * Requests the ad configuration with the action "getadconfig" and an empty body, then turns the
 * reply's "picadvlist" array into PicAdv objects and reports them to the caller's Handler. A
 * parsed list goes out as GETADCONFIG_SUCCEED, with the list in obj and "intervaltime" in arg1.
 * Any missing or mistyped field routes to onDataReceiveFailed, which sends GETADCONFIG_FAILED.
 */
package com.tencent.appwallsdk.logic.protocol.impl;

import android.os.Handler;
import android.os.Message;

import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.logic.data.PicAdv;
import com.tencent.appwallsdk.logic.protocol.ProtocolTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdConfig extends ProtocolTask {

	public GetAdConfig(Handler hdlr) {
		super(hdlr);
	}

	@Override
	protected JSONObject makeBody() {
		return new JSONObject();
	}

	@Override
	public void onReceiverBody(JSONObject jsonRsp) {
		// With no header parsed, the method returns without sending any message, so the Handler
		// hears neither success nor failure.
		if (mServerMsgHeader == null) {
			return;
		}

		try {
			// 获取广告信息JsonObject
			ArrayList<PicAdv> picAdvList = new ArrayList<PicAdv>();
			// Every entry must parse: one bad field in any entry throws and discards the whole
			// list, so none of it reaches the Handler.
			JSONArray jsonPicAdvList = jsonRsp.getJSONArray("picadvlist");
			for (int i = 0; i < jsonPicAdvList.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonPicAdvList.get(i);

				PicAdv newItem = new PicAdv();
				newItem.AppId = jsonobj.getLong("appid");
				newItem.AdvId = jsonobj.getInt("advid");
				newItem.PicUrl = jsonobj.getString("picurl");
				newItem.AdTitle = jsonobj.getString("adtitle");
				newItem.ResFrom = jsonobj.getInt("resfrom");
				newItem.PackageName = jsonobj.getString("packagename");
				newItem.VersionCode = jsonobj.getInt("versioncode");
				newItem.ApkURL = jsonobj.getString("apkurl");
				picAdvList.add(newItem);
			}
			int intervalTime = jsonRsp.getInt("intervaltime");

			if (handlerMsg != null) {
				Message msg = Message.obtain();
				msg.what = AppWallMessage.GETADCONFIG_SUCCEED;
				msg.arg1 = intervalTime;
				msg.obj = picAdvList;
				handlerMsg.sendMessage(msg);
			}

		} catch (JSONException e) {
			this.onDataReceiveFailed();
			e.printStackTrace();
		}

	}

	@Override
	protected void onDataReceiveFailed() {
		if (handlerMsg != null) {
			Message msg = Message.obtain();
			msg.what = AppWallMessage.GETADCONFIG_FAILED;
			handlerMsg.sendMessage(msg);
		}

	}

	@Override
	protected String getAction() {
		return "getadconfig";
	}

}
