/*
 * make copies the current user's userId, sessionId and jsession, plus the paging window from the
 * static TempData, into a new JSON object and returns its text, which is partial if a put throws.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "userTalkList" body: a page (TempData.offset, TempData.pageCount) of the current user's own talks.
 */
public class UserTalkListRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject jData = new JSONObject();
		try {
			jData.put("method", "userTalkList");
			jData.put("version", JSONMessageType.APP_VERSION);
			jData.put("client", Constants.SOURCE_ANDROID);
			// userId is sent as it is, even when it is 0.
			jData.put("userId", UserInfo.getCurretnUser().userId);
			jData.put("sessionId", UserInfo.getCurretnUser().sessionId);
			jData.put("jsession", UserInfo.getCurretnUser().jsession);
			// TempData is read when make runs, so paging must be set before.
			jData.put("first", TempData.offset);
			jData.put("count", TempData.pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jData.toString();
	}
}
