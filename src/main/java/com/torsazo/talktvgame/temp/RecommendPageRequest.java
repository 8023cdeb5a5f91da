/*
 * make fills a new JSON object with the client tag, the method, a fixed version and the current
 * user's jsession, and returns its text, which is partial if a put throws.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "recommendDetail" body, as GetRecommendTask sends it.
 */
public class RecommendPageRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject json = new JSONObject();
		try {
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("method", "recommendDetail");
			// The version is a literal here, not JSONMessageType.APP_VERSION.
			json.put("version", "2.3.2");
			json.put("jsession", UserInfo.getCurretnUser().jsession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
