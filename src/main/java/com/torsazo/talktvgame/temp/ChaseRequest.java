/*
 * Builds a chaseList page request; first and count come from TempData's static offset and
 * pageCount at make time, so the paging state must be set before calling it.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaseRequest extends JSONRequest {

	public ChaseRequest() {

	}

	@Override
	public String make() {
		JSONObject JAUser = new JSONObject();
		try {
			JAUser.put("method", "chaseList");
			JAUser.put("version", JSONMessageType.APP_VERSION);
			JAUser.put("client", Constants.SOURCE_ANDROID);
			JAUser.put("first", TempData.offset);
			JAUser.put("count", TempData.pageCount);
			JAUser.put("sessionId", UserInfo.getCurretnUser().sessionId);
			JAUser.put("jsession", UserInfo.getCurretnUser().jsession);
			// A userId of 0 is treated as no user, and the field is omitted.
			if (UserInfo.getCurretnUser().userId != 0) {
				JAUser.put("userId", UserInfo.getCurretnUser().userId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JAUser.toString();
	}

}
