/*
 * Sends a log-off request for the current user and reports only whether the server accepted it.
 * generateRequest reads the session values from UserInfo.getCurretnUser(), and doInBackground
 * sends the request. parse looks only at the code field, so no response data is kept.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登出异步任务
 *
 */
public class LogoffTask extends BaseTask<Object> {

	public LogoffTask(NetConnectionListener listener, String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject object = new JSONObject();
		try {
			object.put("client", Constants.SOURCE_ANDROID);
			object.put("method", method);
			object.put("version", "2.2");
			object.put("jsession", UserInfo.getCurretnUser().jsession);
			object.put("sessionId", UserInfo.getCurretnUser().sessionId);
			// A userId of 0 is left out of the request entirely.
			if (UserInfo.getCurretnUser().userId != 0) {
				object.put("userId", UserInfo.getCurretnUser().userId);
			}
		} catch (JSONException e) {
			// On a JSONException the partly built object is still serialized and returned.
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public String parse(Object data, String jsonStr) {
		String error = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.optInt("code", -1);
			if (code != 0) { // 登出失败
				error = object.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = "parseError";
		}
		return error;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// Only the Context argument is used, because the request needs no other input.
		Context context = (Context) params[0];
		String requestStr = generateRequest();
		int result;
		String error;
		if (requestStr == null) { // 参数获取失败
			result = 0;
		} else {
			String jsonStr = NetUtil.execute(context, requestStr, null);
			if (jsonStr == null) { // 连接失败
				result = 3;
			} else {
				// parse ignores its data argument, so a throwaway object is passed.
				error = parse(new Object(), jsonStr);
				if (error == null) { // 解析成功
					result = 2;
				} else {
					if ("parseError".equals(error)) { // 解析错误
						result = 1;
					} else { // 失败，error返回错误信息
						errMsg = error;
						result = 4;
					}
				}
			}
		}
		return result;
	}

}
