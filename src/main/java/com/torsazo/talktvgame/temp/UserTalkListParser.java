/*
 * Parses a talk-list JSON reply for the current user's own talks, stores the CommentData list on
 * UserInfo's current user and returns a message for display. It follows the same status-key order
 * and per-talk mapping as TalkListNewParser, with a few differences. forwardCount is read for
 * every talk, and talkType is stored before the code branches on it. The avatar URL is prefixed
 * with a server base, and an error reply without msg falls back to the fixed retry message. An
 * empty return therefore means the status was 0.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.CommentData;
import com.torsazo.talktvgame.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTalkListParser extends JSONParser {
	@Override
	public String parse(String data) {
        String msg = "";
        // Stays -1 if no status key exists, which sends the reply to the error branch and the
        // fallback message.
        int errCode = -1;
        try {
            JSONObject jAData = new JSONObject(data);
            // The first key present wins, checked in the order code, errcode, then errorCode.
            if (jAData.has("code")) {
                errCode = jAData.optInt("code");
            } else if (jAData.has("errcode")) {
                errCode = jAData.optInt("errcode");
            }else if(jAData.has("errorCode")) {
                errCode = jAData.optInt("errorCode");
            }
            if (errCode == 0) {
                JSONObject jsonObject = jAData.optJSONObject("content");
                int count = jsonObject.optInt("talkCount");
                List<CommentData> lc = new ArrayList<CommentData>();
                // talkCount only decides whether the array is read at all, so talkCount 0 gives an
                // empty list; the loop itself is bounded by the talk array's length.
                if (count > 0) {
                    JSONArray content = jsonObject.optJSONArray("talk");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject item = content.optJSONObject(i);
                        CommentData c = new CommentData();
                        c.talkId = item.optInt("id");
                        c.actionType = item.optInt("actionType");
                        c.commentTime = item.optString("displayTime");
						c.talkType = item.optInt("talkType");
						// Only talkType 4 leaves content unset; 1 also keeps the photo URL, and
						// all other values clear audioURL.
						if (c.talkType == 1) {
							c.contentURL = item.optString("photoUrl");
							c.content = item.optString("content");
						} else if (c.talkType == 4) {
							c.audioURL = item.optString("audioUrl");
						} else if (c.talkType == 2) {
							c.audioURL = "";
							c.content = item.optString("content");
						} else if (c.talkType == 3) {
							c.audioURL = "";
							c.content = item.optString("content");
						} else {
							c.audioURL = "";
							c.content = item.optString("content");
						}
                        c.replyCount = item.optInt("replyCount");
                        // Read for every talk here, not only for forwarded ones, so a talk that is
                        // not forwarded still gets its forwardCount.
                        c.forwardCount = item.optInt("forwardCount");
                        c.source = item.optString("source");
                        // For actionType 1, a rootTalk that is present and not null becomes a
                        // second CommentData; any other actionType forces hasRootTalk to false.
                        if (c.actionType == 1) {
                            if (!item.isNull("rootTalk") && item.has("rootTalk")) {
                                CommentData rootC = new CommentData();
                                JSONObject rootTalk = item.optJSONObject("rootTalk");
                                /*根帖没有id时视为已被删除*/
                                if (rootTalk.has("id")) {
                                    // A root with id 0 keeps only CommentData defaults but is
                                    // still attached, and hasRootTalk is set true below.
                                    if (rootTalk.optInt("id") != 0) {
                                        rootC.commentTime = rootTalk.optString("displayTime");
                                        rootC.forwardCount = rootTalk.optInt("forwardCount");
                                        rootC.userName = rootTalk.optJSONObject("user").optString("name");
                                        rootC.replyCount = rootTalk.optInt("replyCount");
                                        rootC.source = rootTalk.optString("source");
                                        // The root's topicID is read from its rootId key.
                                        rootC.topicID = rootTalk.optLong("rootId");
                                        rootC.talkId = rootTalk.optInt("id");
                                        rootC
                                                .userURL = rootTalk.optJSONObject("user").optString("pic");
                                        rootC.isAnonymousUser = rootTalk.optJSONObject("user")
                                                .optBoolean("isAnonymousUser");
										rootC.talkType = rootTalk.optInt("talkType");
										if (rootC.talkType == 1) {
											rootC.contentURL = rootTalk.optString("photoUrl");
											rootC.content = rootTalk.optString("content");
										} else if (rootC.talkType == 4) {
											rootC.audioURL = rootTalk.optString("audioUrl");
										} else {
											rootC.content = rootTalk.optString("content");
										}
                                    }
                                } else {
                                    // The deleted flag goes on the forwarding talk; the root gets
                                    // empty fields and a fixed content string.
                                    c.isDeleted = true;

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
                                c.rootTalk = rootC;
                                c.hasRootTalk = true;
                            }
                            c.forwardId = item.optInt("forwardId");
                        } else {
                            c.hasRootTalk = false;
                        }
                        c.userName = item.optJSONObject("user").optString("name");
						// The root's avatar is stored as sent, but this one is prefixed with the
						// server base URL; a missing pic leaves just the prefix, because optString
						// returns an empty string.
						c.userURL = JSONMessageType.URL_TITLE_SERVER + item.optJSONObject("user").optString("pic");
                        c.userId = item.optJSONObject("user").optInt("id");
                        c.isAnonymousUser = item.optJSONObject("user").optBoolean("isAnonymousUser");
                        lc.add(c);
                    }
                }
				// Set only after the whole array is parsed, so a failure partway through keeps the
				// user's previous list.
				UserInfo.getCurretnUser().ownComments = lc;
            } else {
                msg = jAData.optString("msg");
                // An error reply without a msg still yields the fixed retry message, so every
                // error return is non-empty.
                if (msg.length() == 0) {
                    msg = "网络繁忙，请稍后重试";
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so this branch covers a body that is
            // not valid JSON.
            msg = "网络繁忙，请稍后重试";
            e.printStackTrace();
        }
        return msg;
	}
}
