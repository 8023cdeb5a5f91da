/*
 * Uploads the push registration details (device type, user id and channel id) to the server and
 * turns the reply into a numeric result code. doInBackground takes a Context followed by those
 * three values, builds the JSON request with generateRequest, sends it with NetUtil.execute and
 * checks the reply with parse. parse returns null on success, "parseErr" when the reply isn't
 * valid JSON, and the server's msg otherwise. doInBackground maps these to codes 2, 1 and 4.
 */
package com.torsazo.talktvgame.pushmessage;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传推送信息的认证码
 * 
 * */
public class UploadPushInfoTask extends BaseTask<Object> {

	public UploadPushInfoTask(NetConnectionListener listener, String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... data) {

		JSONObject job = new JSONObject();
		try {
			job.put("method", method);
			job.put("version", "1.0.5");
			job.put("client", Constants.SOURCE_ANDROID);
			job.put("jsession", UserInfo.getCurretnUser().jsession);

			// data must hold the device type, user id and channel id in that order; a value of the
			// wrong type throws ClassCastException, which the JSONException handler does not
			// catch.
			int deviceType = (Integer) data[0];

			String userId = (String) data[1];

			String channelId = (String) data[2];

			job.put("deviceType", deviceType);
			job.put("userId", userId);
			job.put("channelId", channelId);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return job.toString();
	}

	@Override
	public String parse(Object data, String retJson) {
		String errMsg = null;

		try {
			JSONObject job = new JSONObject(retJson);

			// If the reply has none of code, errcode or errorCode, code stays 1, so the reply
			// counts as an error and its msg is returned.
			int code = 1;
			if (job.has("code")) {
				code = job.optInt("code");
			} else if (job.has("errcode")) {
				code = job.optInt("errcode");
			} else if (job.has("errorCode")) {
				code = job.optInt("errorCode");
			}

			if (code == 0) {
				// 成功
			} else {
				errMsg = job.optString("msg");
			}
		} catch (JSONException e) {

			e.printStackTrace();
			errMsg = "parseErr";
		}

		return errMsg;
	}

	@Override
	protected Integer doInBackground(Object... params) {

		// params is shifted by one from generateRequest's arguments because the Context comes
		// first.
		Context context = (Context) params[0];
		int deviceType = (Integer) params[0 + 1];
		String userId = (String) params[1 + 1];
		String channelId = (String) params[2 + 1];

		String reqJsonStr = generateRequest(deviceType, userId, channelId);
		// 返回码: 0 请求为空, 1 解析错误, 2 成功, 3 执行无返回, 4 服务端错误
		int retCode = 2;
		if (reqJsonStr != null) {
			String retJson = NetUtil.execute(context, reqJsonStr, null);
			if (retJson == null) {
				retCode = 3;
			} else {
				String ret = parse(new Object(), retJson);
				if (ret == null) {// 成功
				} else if ("parseErr".equals(ret)) {
					retCode = 1;
				} else {
					retCode = 4;
					errMsg = ret;
				}
			}
		} else {
			retCode = 0;
		}

		return retCode;
	}

}
