/*
 * Serializes a chaseDelete call; the user id and both session tokens are read from the current
 * UserInfo when make runs, not when the request is constructed.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaseDeleteRequest extends JSONRequest {

	String programIds;
	public ChaseDeleteRequest(String programIds) {
		this.programIds = programIds;
	}
	@Override
	public String make() {
		JSONObject JAUser = new JSONObject();
		try {
			JAUser.put("method", "chaseDelete");
			JAUser.put("version", JSONMessageType.APP_VERSION);
			JAUser.put("client", Constants.SOURCE_ANDROID);
			JAUser.put("userId", UserInfo.getCurretnUser().userId);
			// programIds is sent exactly as the single string that was given, without splitting.
			JAUser.put("programIds", programIds);
			JAUser.put("sessionId", UserInfo.getCurretnUser().sessionId);
			JAUser.put("jsession", UserInfo.getCurretnUser().jsession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JAUser.toString();
	}

}
