/*
 * Fetches the detail record for one app. The constructor stores the identifying values, makeBody
 * sends them under the "getappdetail" action, and onReceiverBody maps the reply onto a single
 * AppDetail. The result, or a failure, is posted to the Handler given at construction, with
 * GETAPPDETAIL_SUCCEED carrying the AppDetail in obj.
 */
package com.tencent.appwallsdk.logic.protocol.impl;

import android.os.Handler;
import android.os.Message;

import com.tencent.appwallsdk.logic.data.AppDetail;
import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.logic.protocol.ProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取详情列表数据，cmd=getappdetail
 */
public class GetAppDetail extends ProtocolTask {
	private long appId;
	private int resFrom;
	private String packageName;
	private String posDesc;
	private int versionCode;
	private String apkURL;
	private int advId;

	public GetAppDetail(Handler hdlr, long appId, int resFrom, String packageName, String posDesc, int versionCode,
			String apkURL, int advId) {
		super(hdlr);
		this.appId = appId;
		this.resFrom = resFrom;
		this.packageName = packageName;
		this.posDesc = posDesc;
		this.versionCode = versionCode;
		this.apkURL = apkURL;
		this.advId = advId;
	}

	@Override
	protected JSONObject makeBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("appid", appId);
			body.put("resfrom", resFrom);
			body.put("packagename", packageName);
			body.put("posdesc", posDesc);
			body.put("versioncode", versionCode);
			body.put("apkurl", apkURL);
			body.put("advid", advId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Unlike the list requests, this method does not check mServerMsgHeader before parsing.
	 */
	@Override
	protected void onReceiverBody(JSONObject jsonBody) {

		try {
			// The AppDetail is posted only after every field has been read, so the Handler never
			// receives a half-filled record.
			AppDetail appDetail = new AppDetail();
			appDetail.AppId = jsonBody.getLong("appid");
			appDetail.AppName = jsonBody.getString("appname");
			appDetail.LogoUrl = jsonBody.getString("logourl");
			appDetail.PackageName = jsonBody.getString("packagename");
			appDetail.VersionCode = jsonBody.getInt("versioncode");
			appDetail.ApkSize = jsonBody.getString("apksize");
			appDetail.Apkurl = jsonBody.getString("apkurl");
			// The score is narrowed to a byte, which keeps only the low eight bits: 100 stays 100,
			// while 300 would become 44.
			appDetail.Score = (byte) jsonBody.getInt("score");
			appDetail.DownloadCount = jsonBody.getInt("downloadcount");
			appDetail.SignMd5 = jsonBody.getString("signmd5");
			appDetail.ResFrom = jsonBody.getInt("resfrom");
			appDetail.FeeDesc = jsonBody.getString("feedesc");
			appDetail.description = jsonBody.getString("description");
			appDetail.featureList = jsonBody.getString("featurelist");

			if (handlerMsg != null) {
				Message msg = Message.obtain();
				msg.obj = appDetail;
				msg.what = AppWallMessage.GETAPPDETAIL_SUCCEED;
				handlerMsg.sendMessage(msg);
			}

		} catch (JSONException e) {
			// Any missing or mistyped field drops the whole record, and the Handler gets
			// GETAPPDETAIL_FAILED instead.
			this.onDataReceiveFailed();
			e.printStackTrace();
		}

	}

	@Override
	protected void onDataReceiveFailed() {
		if (handlerMsg != null) {
			Message msg = Message.obtain();
			msg.what = AppWallMessage.GETAPPDETAIL_FAILED;
			handlerMsg.sendMessage(msg);
		}
	}

	@Override
	protected String getAction() {
		return "getappdetail";
	}

}
