/*
 * make puts the method, app version, Android client tag and the current user's jsession into a new
 * JSON object and returns its text; on a JSONException the fields put so far are returned.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "recommendAppList" body.
 */
public class RecommendAppRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "recommendAppList");
			json.put("version", JSONMessageType.APP_VERSION);
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("jsession", UserInfo.getCurretnUser().jsession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
