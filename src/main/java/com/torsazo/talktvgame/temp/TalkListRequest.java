/*
 * Builds the JSON body for a talkList call on one topic. The paging values come from the shared
 * TempData fields, so those must be set before make() is called.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkListRequest extends JSONRequest {
    int topicId;
    long cpId = 0;

    public TalkListRequest(long cpId, int topicId) {
        this.topicId = topicId;
        this.cpId = cpId;
    }

    /**
     * Delegates with cpId 0, which keeps the cpid key out of the body.
     */
    public TalkListRequest(int topicId) {
        this(0, topicId);
    }

    @Override
    public String make() {
        JSONObject jData = new JSONObject();
        try {
            jData.put("method", "talkList");
            jData.put("version", JSONMessageType.APP_VERSION);
            jData.put("client", Constants.SOURCE_ANDROID);
            jData.put("topicId", topicId);
            // first and count are read at call time, so two calls with different TempData values
            // give different pages.
            jData.put("first", TempData.offset);
            jData.put("count", TempData.pageCount);
            if (cpId != 0) {
                jData.put("cpid", cpId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jData.toString();
    }
}
