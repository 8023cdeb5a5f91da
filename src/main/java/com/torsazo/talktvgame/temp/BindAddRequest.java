/*
 * Makes the "bindUser" body from the current user's session fields and the Weibo account held in
 * SinaData. BindAccountTask posts it.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.SinaData;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "bindUser" body: binds the Sina Weibo account in SinaData (type 1) to the current user.
 */
public class BindAddRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject JAUser = new JSONObject();
		try {
			JAUser.put("method", "bindUser");
			JAUser.put("version", JSONMessageType.APP_VERSION);
			JAUser.put("client", Constants.SOURCE_ANDROID);
			JAUser.put("userId", UserInfo.getCurretnUser().userId);
			JAUser.put("sessionId", UserInfo.getCurretnUser().sessionId);
			JAUser.put("jsession", UserInfo.getCurretnUser().jsession);
			// Type 1 is the Sina Weibo binding. BindDeleteRequest sends the same value to undo it.
			JAUser.put("type", 1);
			// The SinaData statics are read when make() runs, so the Weibo sign-in must fill them
			// before the task starts. org.json drops any key whose value is null.
			JAUser.put("thirdUserId", SinaData.id);
			JAUser.put("token", SinaData.accessToken);
			JAUser.put("expiresIn", SinaData.expires_in);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JAUser.toString();
	}
}
