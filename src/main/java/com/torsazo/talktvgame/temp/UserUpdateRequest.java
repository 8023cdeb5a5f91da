/*
 * Builds the JSON body for a user update call: fixed method, client and version fields, the
 * current user's id, session and jsession, and each optional field only when its flag on the
 * shared UserModify instance equals 1.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.utils.ConvertToUnicode;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateRequest extends JSONRequest {

	public String make() {
		JSONObject job = new JSONObject();

		try {
			job.put("method", "userUpdate");
			job.put("client", Constants.SOURCE_ANDROID);
			job.put("version", JSONMessageType.APP_VERSION);
			job.put("userId", UserInfo.getCurretnUser().userId);
			job.put("sessionId", UserInfo.getCurretnUser().sessionId);

			// One flag gates both passwords, so new and old are always sent together.
			if (UserModify.current().passwdNewFlag == 1) {
				job.put("password", UserModify.current().passwdNew);
				job.put("oldPassword", UserModify.current().passwdOld);
			}

			if (UserModify.current().nameNewFlag == 1) {
				// Name and signature text pass through ConvertToUnicode; gender and picture are
				// put as stored.
				job.put("userName", ConvertToUnicode.AllStrTOUnicode(UserModify.current().nameNew));
			}

			if (UserModify.current().signFlag == 1) {
				job.put("signature", ConvertToUnicode.AllStrTOUnicode(UserModify.current().sign));
			}

			if (UserModify.current().genderFlag == 1) {
				job.put("sex", UserModify.current().gender);
			}

			if (UserModify.current().picFlag == 1) {
				job.put("pic", UserModify.current().pic_Base64);
			}

			job.put("jsession", UserInfo.getCurretnUser().jsession);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return job.toString();
	}

}
