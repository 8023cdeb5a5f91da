/*
 * Builds the JSON body of a register call from the current user's name, password, email and
 * session, adding method, client and version fields, with the name passed through ConvertToUnicode
 * first.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.utils.ConvertToUnicode;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends JSONRequest{

	@Override
	public String make() {
		JSONObject request = new JSONObject();
		try {
			request.put("userName", ConvertToUnicode.AllStrTOUnicode(UserInfo.getCurretnUser().name));
			request.put("password", UserInfo.getCurretnUser().passwd);
			request.put("method", "register");
			request.put("email", UserInfo.getCurretnUser().eMail);
			request.put("client", Constants.SOURCE_ANDROID);
			request.put("version", JSONMessageType.APP_VERSION);
			request.put("jsession", UserInfo.getCurretnUser().jsession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request.toString();
	}

}
