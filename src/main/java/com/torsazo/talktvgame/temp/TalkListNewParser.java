/*
 * Turns a talk-list JSON reply into CommentData objects, stores them on the given ProgramData and
 * returns a message for display. The status code comes from the first of three possible keys. Only
 * a status of 0 leads to parsing the content block; any other status returns the reply's own msg.
 * Each talk is filled according to its talkType. A talk with actionType 1 may carry a nested
 * rootTalk, which becomes a second CommentData attached to the first. A body that is not valid
 * JSON is caught and turned into a fixed retry message.
 */
package com.torsazo.talktvgame.temp;

import android.util.Log;

import com.torsazo.talktvgame.entity.CommentData;
import com.torsazo.talktvgame.entity.ProgramData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkListNewParser {
    /**
     * An empty result does not by itself prove success, because an error reply without a msg field
     * also yields an empty string; programData.comments is replaced only when the status is 0.
     */
    public String parse(String data, ProgramData programData) {
        Log.e("sss", data);
        String msg = "";
        // Stays -1 when none of the three status keys is present, so such a reply takes the error
        // branch.
        int errCode = -1;
        try {
            JSONObject jAData = new JSONObject(data);
            // Key order matters: for {"code":0,"errcode":5} only code is read, giving 0 and the
            // success path.
            if (jAData.has("code")) {
                errCode = jAData.optInt("code");
            } else if (jAData.has("errcode")) {
                errCode = jAData.optInt("errcode");
            } else if (jAData.has("errorCode")) {
                errCode = jAData.optInt("errorCode");
            }
            if (errCode == 0) {
                JSONObject jsonObject = jAData.optJSONObject("content");
                int count = jsonObject.optInt("talkCount");
                List<CommentData> lc = new ArrayList<CommentData>();
                // With talkCount 0 the list stays empty and still replaces the old comments; when
                // it is positive, the loop runs over the talk array's real length, not over
                // talkCount.
                if (count > 0) {
                    JSONArray content = jsonObject.optJSONArray("talk");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject item = content.optJSONObject(i);
                        CommentData c = new CommentData();
                        c.talkId = item.optInt("id");
                        c.actionType = item.optInt("actionType");
                        c.commentTime = item.optString("displayTime");
                        // talkType 1 keeps the photo URL and the text, 4 keeps only the audio URL
                        // and leaves content unset, and every other value clears audioURL and
                        // keeps the text.
                        if (item.optInt("talkType") == 1) {
                            c.contentURL = item.optString("photoUrl");
                            c.content = item.optString("content");
                        } else if (item.optInt("talkType") == 4) {
                            c.audioURL = item.optString("audioUrl");
                        } else if (item.optInt("talkType") == 2) {
                            c.audioURL = "";
                            c.content = item.optString("content");
                        } else if (item.optInt("talkType") == 3) {
                            c.audioURL = "";
                            c.content = item.optString("content");
                        } else {
                            c.audioURL = "";
                            c.content = item.optString("content");
                        }
                        c.replyCount = item.optInt("replyCount");
                        c.source = item.optString("source");
                        c.talkType = item.optInt("talkType");
                        // Only actionType 1 talks read a nested rootTalk and the forward fields;
                        // for any other value hasRootTalk is forced to false.
                        if (item.optInt("actionType") == 1) {
                            // A missing or JSON-null rootTalk skips the nested object entirely,
                            // though forwardCount and forwardId below are still read.
                            if (!item.isNull("rootTalk") && item.has("rootTalk")) {
                                CommentData rootC = new CommentData();
                                JSONObject rootTalk = item.optJSONObject("rootTalk");
                                /*根帖没有id时视为已被删除*/
                                if (rootTalk.has("id")) {
                                    // A root with id 0 keeps only CommentData defaults, yet it is
                                    // still attached below and hasRootTalk is set true.
                                    if (rootTalk.optInt("id") != 0) {
                                        rootC.commentTime = rootTalk.optString("displayTime");
                                        rootC.forwardCount = rootTalk.optInt("forwardCount");
                                        rootC.userName = rootTalk.optJSONObject("user").optString("name");
                                        rootC.replyCount = rootTalk.optInt("replyCount");
                                        rootC.source = rootTalk.optString("source");
                                        // The root's topicID is read from its rootId key, not from
                                        // a topic field.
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
                                    // The deleted flag goes on the forwarding talk, not the root;
                                    // the placeholder root gets empty values and a fixed content
                                    // string.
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
                            c.forwardCount = item.optInt("forwardCount");
                            c.forwardId = item.optInt("forwardId");
                        } else {
                            c.hasRootTalk = false;
                        }
                        c.userName = item.optJSONObject("user").optString("name");
                        c.userURL = item.optJSONObject("user").optString("pic");
                        c.userId = item.optJSONObject("user").optInt("id");
                        c.isAnonymousUser = item.optJSONObject("user").optBoolean("isAnonymousUser");
                        lc.add(c);
                    }
                }
                // Assigned only after the whole loop, so a failure partway through leaves the
                // previous comments in place.
                programData.comments = lc;
            } else {
                // optString yields an empty string when msg is absent, so the caller can receive
                // no text for a failed reply.
                msg = jAData.optString("msg");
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
