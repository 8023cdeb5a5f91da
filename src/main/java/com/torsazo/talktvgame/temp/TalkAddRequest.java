package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.utils.ConvertToUnicode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "talkAdd" body: a comment on a topic, sent by the current user (SendCommentTask). The
 * typed text and the source go Unicode-escaped, as other typed text does.
 */
public class TalkAddRequest extends JSONRequest {

	long topicId;
	String content;

	public TalkAddRequest(long topicId, String content) {
		this.topicId = topicId;
		this.content = content;
	}

	@Override
	public String make() {
		JSONObject jData = new JSONObject();
		try {
			jData.put("method", "talkAdd");
			jData.put("version", JSONMessageType.APP_VERSION);
			jData.put("client", Constants.SOURCE_ANDROID);
			jData.put("sessionId", UserInfo.getCurretnUser().sessionId);
			jData.put("jsession", UserInfo.getCurretnUser().jsession);
			if (UserInfo.getCurretnUser().userId != 0) {
				jData.put("userId", UserInfo.getCurretnUser().userId);
			}
			jData.put("topicId", topicId);
			jData.put("content", ConvertToUnicode.AllStrTOUnicode(content));
			jData.put("source", ConvertToUnicode.AllStrTOUnicode(Constants.COMMENT_SOURCE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jData.toString();
	}
}
