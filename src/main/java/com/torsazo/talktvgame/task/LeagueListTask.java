/*
 * Fetches a page of leagues for one game type and appends them to a list the caller supplies.
 * doInBackground takes the Context, the target list and gameType/first/count from its argument
 * array. It builds the JSON request with generateRequest, sends it through NetUtil.execute and
 * passes the reply to parse. parse returns null on success, "parseError" when the reply is not
 * valid JSON, or the server's msg otherwise, and doInBackground turns that result into a status
 * integer.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.League;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联赛列表异步任务
 *
 */
public class LeagueListTask extends BaseTask<ArrayList<League>> {

	public LeagueListTask(NetConnectionListener listener, String method, boolean isLoadMore) {
		super(listener, method, isLoadMore);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject object = new JSONObject();
		try {
			object.put("client", Constants.SOURCE_ANDROID);
			object.put("method", method);
			object.put("version", "1.0.6");
			object.put("jsession", UserInfo.getCurretnUser().jsession);
			// Expects exactly three Integers in the order gameType, first, count; doInBackground
			// reorders its own arguments to match.
			int gameType = (Integer) params[0];
			int first = (Integer) params[1];
			int count = (Integer) params[2];
			object.put("gameType", gameType);
			object.put("first", first);
			object.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	@Override
	public String parse(ArrayList<League> arrayList, String jsonStr) {
		String error = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			// A reply without a code field gets the default -1, so it takes the failure branch; a
			// missing msg then yields an empty string rather than null, so the reply still counts
			// as a server failure.
			int code = object.optInt("code", -1);
			if (code != 0) { // 失败
				error = object.optString("msg");
			} else {
				JSONObject content = object.optJSONObject("content");
				if (content != null) {
					JSONArray matchArrays = content.optJSONArray("match");
					if (matchArrays != null) {
						int length = matchArrays.length();
						for (int i = 0; i < length; i++) {
							JSONObject matchObject = matchArrays.optJSONObject(i);
							League info = new League();
							info.id = matchObject.optInt("id");
							info.name = matchObject.optString("name");
							info.intro = matchObject.optString("intro");
							info.pic = matchObject.optString("pic");
							info.canJoin = matchObject.optBoolean("canClick");
							// Leagues are appended and the list is never cleared, so earlier pages
							// already in it are kept.
							arrayList.add(info);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the JSONObject constructor can throw here, because the opt accessors return
			// defaults instead of throwing.
			error = "parseError";
		}
		return error;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// Argument layout: 0 Context, 1 target ArrayList<League>, 2 gameType, 3 first, 4 count.
		Context context = (Context) params[0];
		int count = (Integer) params[4];
		int first = (Integer) params[3];
		int gameType = (Integer) params[2];
		String requestStr = generateRequest(gameType, first, count);
		int result;
		String error;
		if (requestStr == null) { // 参数获取失败
			result = 0;
		} else {
			String jsonStr = NetUtil.execute(context, requestStr, null);
			if (jsonStr == null) { // 连接失败
				result = 3;
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<League> object = (ArrayList<League>) params[1];
				error = parse(object, jsonStr);
				// Status codes: 0 the request could not be built, 3 NetUtil returned no response,
				// 2 parsed, 1 the reply was not valid JSON, 4 the server reported failure and
				// errMsg holds its msg.
				if (error == null) { // 解析成功
					result = 2;
				} else {
					if ("parseError".equals(error)) { // 解析错误
						result = 1;
					} else { // 失败，error返回错误信息
						errMsg = error;
						result = 4;
					}
				}
			}
		}
		return result;
	}

}
