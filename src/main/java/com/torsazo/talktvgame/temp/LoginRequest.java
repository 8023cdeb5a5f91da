/*
 * Makes the "login" body that LoginTask posts. It takes the credentials and jsession from the
 * current UserInfo.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "login" body from the current user's name and password (LoginNewParser reads the reply).
 */
public class LoginRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject request = new JSONObject();
		try {
			request.put("method", "login");
			request.put("version", JSONMessageType.APP_VERSION);
			request.put("client", Constants.SOURCE_ANDROID);
			// name and passwd are read when make() runs, so the login screen must store them in
			// UserInfo before it starts LoginTask.
			request.put("userName", UserInfo.getCurretnUser().name);
			request.put("password", UserInfo.getCurretnUser().passwd);
			request.put("jsession", UserInfo.getCurretnUser().jsession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request.toString();
	}
}
