/*
 * Submits user feedback. doInBackground passes the user id, text and contact number to
 * generateRequest, sends the JSON it builds through NetUtil.execute, and maps parse's result to a
 * status code. On success parse may update the level of the shared current UserInfo from the
 * reply.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.ConvertToUnicode;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackTask extends BaseTask<Object> {

	public FeedBackTask(NetConnectionListener listener, String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", method);
			jsonObject.put("version", "2.2");
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);
			int userId = (Integer) params[0];
			String content = (String) params[1];
			String contactNum = (String) params[2];
			if (userId != 0) {
				jsonObject.put("userId", userId);
			}
			jsonObject.put("content", ConvertToUnicode.AllStrTOUnicode(content));
			jsonObject.put("contactNumber", contactNum);
			jsonObject.put("phoneType", ConvertToUnicode.AllStrTOUnicode(Constants.COMMENT_SOURCE));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(Object data, String dataStr) {
		String msg = null;
		try {
			JSONObject resJsonObject = new JSONObject(dataStr);
			// The result code may come under code, errcode or errorCode, checked in that order. A
			// reply with none of them counts as code 1, so its msg is returned as a failure.
			int code;
			if (resJsonObject.has("code")) {
				code = resJsonObject.optInt("code");
			} else if (resJsonObject.has("errcode")) {
				code = resJsonObject.optInt("errcode");
			} else if (resJsonObject.has("errorCode")) {
				code = resJsonObject.optInt("errorCode");
			} else {
				code = 1;
			}
			if (code != 0) {
				msg = resJsonObject.optString("msg");
			} else {
				// Only the level field of the shared current user changes; its other fields stay
				// as they were.
				if (resJsonObject.has("newUserInfo")) {
					UserInfo user = UserInfo.getCurretnUser();
					JSONObject userObj = resJsonObject.optJSONObject("newUserInfo");
					user.level = userObj.optString("level");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "parseErr";
		}
		return msg;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context) params[0];
		int userId = (Integer) params[1];
		String conTent = (String) params[2];
		String contactNum = (String) params[3];
		String data = generateRequest(new Integer(userId), conTent, contactNum);
		int flag;
		if (data != null) {
			String res = NetUtil.execute(context, data, null);
			if (res != null) {
				// parse ignores its data argument, so a throwaway Object fills it.
				String parseR = parse(new Object(), res);
				if (parseR == null) {
					flag = 2;
				} else {
					if ("parseErr".equals(parseR)) {
						flag = 1;
					} else {
						errMsg = parseR;
						flag = 4;
					}
				}
			} else {
				flag = 3;
			}
		} else {
			flag = 0;
		}
		return flag;
	}

}
