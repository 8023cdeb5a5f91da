/*
 * ResultParser calls onSuccess only for a reply whose code is 0, and passes an empty object when
 * content is missing, so content is never null here. Each element of the video array becomes one
 * VideoData appended to videos, and a missing key leaves 0 or "".
 */
package com.torsazo.talktvgame.temp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills videos from content.video[], whose keys are VideoData's field names.
 */
public class RecommendVodProgramListParser extends ResultParser {

	/**
	 * This list is never cleared, so a second successful parse on the same instance appends after
	 * the first page.
	 */
	public List<VideoData> videos = new ArrayList<VideoData>();

	@Override
	protected void onSuccess(JSONObject content) {
		JSONArray array = content.optJSONArray("video");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				VideoData video = new VideoData();
				video.id = item.optInt("id");
				video.description = item.optString("description");
				video.photo = item.optString("photo");
				video.name = item.optString("name");
				video.playLength = item.optString("playLength");
				video.url = item.optString("url");
				video.playType = item.optInt("playType");
				video.playCount = item.optString("playCount");
				video.fromString = item.optString("fromString");
				video.topicId = item.optString("topicId");
				video.isNew = item.optInt("isNew");
				video.talkCount = item.optInt("talkCount");
				videos.add(video);
			}
		}
	}
}
