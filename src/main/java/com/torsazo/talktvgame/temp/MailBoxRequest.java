/*
 * Makes the "mailUserList" body for one page of the current user's private-mail list.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "mailUserList" body: a page (TempData.offset, TempData.pageCount) of the current user's
 * private-mail list.
 */
public class MailBoxRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject JAUser = new JSONObject();
		try {
			JAUser.put("method", "mailUserList");
			JAUser.put("version", JSONMessageType.APP_VERSION);
			JAUser.put("client", Constants.SOURCE_ANDROID);
			JAUser.put("userId", UserInfo.getCurretnUser().userId);
			JAUser.put("sessionId", UserInfo.getCurretnUser().sessionId);
			JAUser.put("jsession", UserInfo.getCurretnUser().jsession);
			// TempData.offset and pageCount are read when make() runs, so the caller sets them
			// first. For example, offset 0 and pageCount 10 send first 0, count 10.
			JAUser.put("first", TempData.offset);
			JAUser.put("count", TempData.pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JAUser.toString();
	}
}
