package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.RecommendPageData;
import com.torsazo.talktvgame.task.GetRecommendTask;

/**
 * Fills a RecommendPageData through GetRecommendTask's parse: "" on success, else its message.
 */
public class RecommendPageParser extends JSONParser {

	private final RecommendPageData data;

	public RecommendPageParser(RecommendPageData data) {
		this.data = data;
	}

	@Override
	public String parse(String jsonData) {
		String msg = new GetRecommendTask(null, "recommendDetail").parse(data, jsonData);
		return msg == null ? "" : msg;
	}
}
