/*
 * Runs a program search off the UI thread. doInBackground builds the JSON body, posts it through
 * NetUtil, hands the reply to the given SearchResultParser and turns the outcome into one of
 * BaseTask's codes for onNetEnd. isLoadMore is passed through so the listener can tell a next page
 * from a new search.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.temp.SearchResultParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Program search. Params: Context, first, count, keyword, SearchResultParser; the parser fills the
 * current user's search lists.
 */
public class SearchTask extends BaseTask<SearchResultParser> {

	public SearchTask(NetConnectionListener listener, boolean isLoadMore) {
		super(listener, "programSearch", isLoadMore);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject json = new JSONObject();
		try {
			json.put("method", method);
			json.put("version", "2.2");
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("jsession", UserInfo.getCurretnUser().jsession);
			// The casts require boxed Integers for first and count and a String for the keyword.
			json.put("first", (Integer) params[0]);
			json.put("count", (Integer) params[1]);
			json.put("keyword", (String) params[2]);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}

	/**
	 * SearchResultParser gives null on success, "error" for a reply that is no JSON, else the server's
	 * msg.
	 */
	@Override
	public String parse(SearchResultParser parser, String json) {
		return parser.parse(json);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context) params[0];
		// params[0] is the Context, so the request fields start at params[1]. For example, (ctx,
		// 0, 20, "dota", parser) builds first 0, count 20, keyword "dota".
		String request = generateRequest(params[1], params[2], params[3]);
		if (request == null) {
			return 0;
		}
		// NetUtil gives null for no response, for a non-200 status and for any exception, and all
		// of these come out as code 3.
		String json = NetUtil.execute(context, request, null);
		if (json == null) {
			return 3;
		}
		String msg = parse((SearchResultParser) params[4], json);
		if (msg == null) {
			return 2;
		} else if ("error".equals(msg)) {
			return 1;
		}
		errMsg = msg;
		return 4;
	}
}
