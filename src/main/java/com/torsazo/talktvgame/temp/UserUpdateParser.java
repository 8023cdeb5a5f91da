package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONObject;

/**
 * On a successful userUpdate the sent changes become the current user's, and the reply's pic, if
 * any, its picture.
 */
public class UserUpdateParser extends ResultParser {

	@Override
	protected void onSuccess(JSONObject content) {
		UserInfo user = UserInfo.getCurretnUser();
		UserModify modify = UserModify.current();
		if (modify.passwdNewFlag == 1) {
			user.passwd = modify.passwdNew;
		}
		if (modify.nameNewFlag == 1) {
			user.name = modify.nameNew;
		}
		if (modify.signFlag == 1) {
			user.signature = modify.sign;
		}
		if (modify.genderFlag == 1) {
			user.gender = modify.gender;
		}
		if (content.has("pic")) {
			user.iconURL = content.optString("pic");
		}
	}
}
