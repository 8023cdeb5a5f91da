/*
 * Parses a search reply and stores its program and sub lists on the current user. The status is
 * read from code, else errcode, else errorCode, and only 0 counts as success. On success it
 * returns null. Otherwise it returns the reply's msg and clears both lists. If the JSON itself
 * cannot be parsed, it returns the fixed string "error".
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.SearchSubData;
import com.torsazo.talktvgame.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser extends JSONParser {

	@Override
	public String parse(String json) {
		String msg = null;
		try {
			JSONObject obj = new JSONObject(json);
			// A reply with none of the three status keys keeps -1 and is handled as a failure.
			int code = -1;
			if (obj.has("code")) {
				code = obj.optInt("code");
			} else if (obj.has("errcode")) {
				code = obj.optInt("errcode");
			} else if (obj.has("errorCode")) {
				code = obj.optInt("errorCode");
			}
			if (code == 0) {
				JSONObject validStrJson = obj.optJSONObject("content");
				List<ProgramData> programList = new ArrayList<ProgramData>();
				List<SearchSubData> subList = new ArrayList<SearchSubData>();
				// A missing program key sets searchProgramList to null, while a present but empty
				// array gives an empty list.
				if (validStrJson.has("program")) {
					JSONArray programArray = validStrJson.optJSONArray("program");
					for (int i = 0; i < programArray.length(); i++) {
						// Absent fields fall back to the org.json defaults: an empty string for
						// text and 0 for numbers.
						JSONObject programTemp = programArray.optJSONObject(i);
						ProgramData pd = new ProgramData();
						pd.name = programTemp.optString("name");
						pd.pic = programTemp.optString("pic");
						pd.pType = programTemp.optInt("pType");
						pd.topicId = programTemp.optLong("topicId");
						pd.programId = programTemp.optLong("id");
						programList.add(pd);
					}
					// The new list replaces the previous search result instead of extending it.
					UserInfo.getCurretnUser().searchProgramList = programList;
				} else {
					UserInfo.getCurretnUser().searchProgramList = null;
				}
				if (validStrJson.has("sub")) {
					JSONArray subArray = validStrJson.optJSONArray("sub");
					for (int i = 0; i < subArray.length(); i++) {
						JSONObject subTemp = subArray.optJSONObject(i);
						SearchSubData sd = new SearchSubData();
						sd.id = subTemp.optLong("id");
						sd.programId = subTemp.optLong("programId");
						sd.programName = subTemp.optString("programName");
						sd.name = subTemp.optString("name");
						sd.url = subTemp.optString("url");
						sd.video = subTemp.optString("video");
						subList.add(sd);
					}
					UserInfo.getCurretnUser().searchSubList = subList;
				} else {
					UserInfo.getCurretnUser().searchSubList = null;
				}
			} else {
				// If msg is absent, optString gives an empty string, so this failure returns ""
				// rather than null.
				msg = obj.optString("msg");
				UserInfo.getCurretnUser().searchProgramList = null;
				UserInfo.getCurretnUser().searchSubList = null;
			}
		} catch (JSONException ex) {
			// Both lists are cleared here too, so a stale result from an earlier search is not
			// left behind.
			ex.printStackTrace();
			UserInfo.getCurretnUser().searchProgramList = null;
			UserInfo.getCurretnUser().searchSubList = null;
			msg = "error";
		}
		return msg;
	}

}
