/*
 * Loads a page of comments for a topic and appends them to the caller's list. doInBackground
 * passes the topic id, optional cpId, offset and count to generateRequest and sends the result
 * with NetUtil.execute. parse turns each entry of content.talk into a CommentData, with a nested
 * CommentData for forwarded talks. parse's return value maps to the same status codes the sibling
 * tasks use.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.CommentData;
import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentListTask extends BaseTask<ArrayList<CommentData>> {

	public GetCommentListTask(NetConnectionListener listener, String method, boolean isLoadMore) {
		super(listener, method, isLoadMore);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", method);
			jsonObject.put("version", "2.2");
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);

			long topicID = (Long) params[0];
			long cpId = (Long) params[1];
			int offSet = (Integer) params[2];
			int count = (Integer) params[3];

			jsonObject.put("topicId", topicID);
			if (cpId != 0) {
				jsonObject.put("cpId", cpId);
			}
			jsonObject.put("first", offSet);
			jsonObject.put("count", count);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(ArrayList<CommentData> data, String dataStr) {
		// msg starts as parseErr and the catch block is empty, so malformed JSON or a missing
		// content object (getJSONObject throws) both return parseErr. msg is cleared only after
		// the whole array has been parsed.
		String msg = "parseErr";
		try {
			JSONObject resJsonObject = new JSONObject(dataStr);
			int code;
			if (resJsonObject.has("code")) {
				code = resJsonObject.optInt("code");
			} else if (resJsonObject.has("errcode")) {
				code = resJsonObject.optInt("errcode");
			} else if (resJsonObject.has("errorCode")) {
				code = resJsonObject.optInt("errorCode");
			} else {
				code = 1;
			}
			// Entries are appended to data rather than replacing it, so a load-more call adds to
			// what the list already holds.
			if (code == 0) {
				JSONArray commentArray = resJsonObject.getJSONObject("content").optJSONArray("talk");
				if (commentArray != null) {
					for (int i = 0; i < commentArray.length(); i++) {
						JSONObject commentJson = commentArray.optJSONObject(i);
						CommentData comment = new CommentData();
						comment.talkId = commentJson.optInt("id");
						comment.actionType = commentJson.optInt("actionType");
						comment.commentTime = commentJson.optString("displayTime");
						// talkType 1 carries a photo URL plus text, and 4 carries an audio URL
						// with no text. Every other type clears audioURL and keeps the text.
						if (commentJson.optInt("talkType") == 1) {
							comment.contentURL = commentJson.optString("photoUrl");
							comment.content = commentJson.optString("content");
						} else if (commentJson.optInt("talkType") == 4) {
							comment.audioURL = commentJson.optString("audioUrl");
						} else if(commentJson.optInt("talkType") == 2){
							comment.audioURL = "";
							comment.content = commentJson.optString("content");
						}else if(commentJson.optInt("talkType") == 3){
							comment.audioURL = "";
							comment.content = commentJson.optString("content");
						}else{
							comment.audioURL = "";
							comment.content = commentJson.optString("content");
						}
						comment.forwardCount = commentJson.optInt("forwardCount");
						comment.replyCount = commentJson.optInt("replyCount");
						comment.source = commentJson.optString("source");
						comment.talkType = commentJson.optInt("talkType");
						// Only actionType 1 entries can carry a rootTalk. The isNull test already
						// rules out a missing key as well as an explicit JSON null.
						if (commentJson.optInt("actionType") == 1) {
							if (!commentJson.isNull("rootTalk") && commentJson.has("rootTalk")) {
								CommentData rootC = new CommentData();
								JSONObject rootCommentJson = commentJson.optJSONObject("rootTalk");

								// A rootTalk whose id is 0 yields an empty CommentData that is
								// still attached. One with no id key marks the outer comment
								// deleted and gets blank fields and fixed content text.
								if (rootCommentJson.has("id")) {
									if (rootCommentJson.optInt("id") != 0) {
										rootC.commentTime = rootCommentJson.optString("displayTime");
										rootC.forwardCount = rootCommentJson.optInt("forwardCount");
										rootC.userName = rootCommentJson.optJSONObject("user").optString("name");
										rootC.replyCount = rootCommentJson.optInt("replyCount");
										rootC.source = rootCommentJson.optString("source");
										rootC.topicID = rootCommentJson.optLong("rootId");
										rootC.talkId = rootCommentJson.optInt("id");
										rootC.userURL = rootCommentJson.optJSONObject("user").optString("pic");
										rootC.isAnonymousUser = (rootCommentJson.optJSONObject("user").optBoolean("isAnonymousUser"));
										rootC.talkType = rootCommentJson.optInt("talkType");
										// Same talkType split as the outer entry, except that
										// types other than 1 and 4 are not told apart.
										if (rootC.talkType == 1) {
											rootC.contentURL = rootCommentJson.optString("photoUrl");
											rootC.content = rootCommentJson.optString("content");
										} else if (rootC.talkType == 4) {
											rootC.audioURL = rootCommentJson.optString("audioUrl");
										} else {
											rootC.content = rootCommentJson.optString("content");
										}
									}
								} else {
									comment.isDeleted = true;
									rootC.commentTime = "";
									rootC.forwardCount = 0;
									rootC.userName = "";
									rootC.replyCount = 0;
									rootC.source = "";
									rootC.objectName = "";
									rootC.topicID = 0;
									rootC.userURL = "";
									rootC.content = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0471\ufffd\u052d\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd";
								}
								comment.rootTalk = rootC;
								comment.hasRootTalk = true;
							}
							// hasRootTalk is set only when a rootTalk was attached, so an
							// actionType 1 entry without one keeps whatever value CommentData
							// starts with.
							comment.forwardCount = commentJson.optInt("forwardCount");
							comment.forwardId = commentJson.optInt("forwardId");
						} else {
							comment.hasRootTalk = false;
						}
						// User fields are read from the user object for every entry, whatever its
						// type.
						comment.userName = commentJson.optJSONObject("user").optString("name");
						comment.userURL = commentJson.optJSONObject("user").optString("pic");
						comment.userId = commentJson.optJSONObject("user").optInt("id");
						comment.isAnonymousUser = commentJson.optJSONObject("user").optBoolean("isAnonymousUser");
						data.add(comment);
					}

				}
				msg = null;
			} else {
				msg = resJsonObject.optString("msg");
			}
		} catch (JSONException e) {
		}
		return msg;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int status;
		Context context = (Context) params[0];

		// params[1] is the list to fill, and the four request values start at params[2].
		long topicId = (Long) params[2];
		long cpId = (Long) params[3];
		int first = (Integer) params[4];
		int count = (Integer) params[5];
		String data = generateRequest(topicId, cpId, first, count);
		if (data != null) {
			String res = NetUtil.execute(context, data, null);
			if (res != null) {
				String parseR = parse((ArrayList<CommentData>) params[1], res);
				if (parseR == null) {
					status = 2;
				} else {
					if ("parseErr".equals(parseR)) {
						status = 1;
					} else {
						errMsg = parseR;
						status = 4;
					}
				}
			} else {
				status = 3;
			}
		} else {
			status = 0;
		}
		return status;
	}

}
