/*
 * Turns a recommended-apps reply into AppData rows and publishes them through the shared
 * TempData.appDatas.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.AppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills TempData.appDatas from content.app[]{id, name, pic, intro, identifyName, downloadUrl}.
 */
public class RecommendAppParser extends ResultParser {

	@Override
	protected void onSuccess(JSONObject content) {
		// A fresh list replaces TempData.appDatas. A reply without an app array leaves it empty.
		List<AppData> apps = new ArrayList<AppData>();
		JSONArray array = content.optJSONArray("app");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				AppData app = new AppData();
				// Missing fields come out as 0 or "" through optInt and optString, so each array
				// entry still gives one AppData.
				app.id = item.optInt("id");
				app.name = item.optString("name");
				app.pic = item.optString("pic");
				app.intro = item.optString("intro");
				app.identifyName = item.optString("identifyName");
				app.downloadUrl = item.optString("downloadUrl");
				apps.add(app);
			}
		}
		TempData.appDatas = apps;
	}
}
