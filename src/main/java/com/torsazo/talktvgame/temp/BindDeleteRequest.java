/*
 * Makes the "bindDelete" body that BindDeleteTask posts. It sends only the current user's ids,
 * session and the binding type.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "bindDelete" body: removes the current user's Sina Weibo binding (type 1).
 */
public class BindDeleteRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject JAUser = new JSONObject();
		try {
			JAUser.put("method", "bindDelete");
			JAUser.put("version", JSONMessageType.APP_VERSION);
			JAUser.put("client", Constants.SOURCE_ANDROID);
			JAUser.put("userId", UserInfo.getCurretnUser().userId);
			JAUser.put("sessionId", UserInfo.getCurretnUser().sessionId);
			JAUser.put("jsession", UserInfo.getCurretnUser().jsession);
			// Type 1 matches the value BindAddRequest sends, which picks the Sina Weibo binding.
			// No Weibo token is needed to remove it.
			JAUser.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JAUser.toString();
	}
}
