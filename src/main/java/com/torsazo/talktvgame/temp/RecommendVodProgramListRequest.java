/*
 * make writes the method, version, client tag and jsession, then the paging window read from the
 * static TempData when it runs, and returns the JSON text.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "hotVodProgramList" body for a page (TempData.offset, TempData.pageCount).
 */
public class RecommendVodProgramListRequest extends JSONRequest {

	@Override
	public String make() {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "hotVodProgramList");
			json.put("version", JSONMessageType.APP_VERSION);
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("jsession", UserInfo.getCurretnUser().jsession);
			// TempData must be set before make: offset 20 and pageCount 10 give
			// "first":20,"count":10.
			json.put("first", TempData.offset);
			json.put("count", TempData.pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
