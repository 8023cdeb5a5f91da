/*
 * Fetches a page of the user's won prizes for one game type and appends each to a list the caller
 * supplies. doInBackground takes the Context, the target list, first, count, gameType and a client
 * identifier. generateRequest adds these to the session fields, NetUtil.execute sends the request
 * and parse fills the list. The string parse returns decides the status integer.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Prize;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获奖列表异步任务
 * 
 */
public class PrizeListTask extends BaseTask<ArrayList<Prize>> {

	public PrizeListTask(NetConnectionListener listener, String method,
			boolean isLoadMore) {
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
			// Expects gameType, first and count as Integers and clientIdentify as a String, in
			// that order.
			int first = (Integer) params[1];
			int count = (Integer) params[2];
			int gameType = (Integer) params[0];
			String clientIdentify = (String) params[3];
			object.put("clientIdentify", clientIdentify);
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
	public String parse(ArrayList<Prize> arrayList, String jsonStr) {
		String error = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.optInt("code", -1);
			// A missing code field defaults to -1 and is treated as a failure, with msg (empty if
			// absent) as the error.
			if (code != 0) { // 失败
				error = object.optString("msg");
			} else {
				JSONObject content = object.optJSONObject("content");
				if (content != null) {
					JSONArray winArrays = content.optJSONArray("win");
					if (winArrays != null) {
						int length = winArrays.length();
						for (int i = 0; i < length; i++) {
							JSONObject winObject = winArrays.optJSONObject(i);
							Prize info = new Prize();
							info.winId = winObject.optInt("id");
							info.prizeId = winObject.optInt("goodsId");
							info.name = winObject.optString("goodsName");
							// The list picture comes from goodsPicList and the large picture from
							// goodsPic.
							info.pic = winObject.optString("goodsPicList");
							info.bigPic = winObject.optString("goodsPic");
							info.hasInputInfo = winObject.optBoolean("hasInputInfo");
							// Prizes are appended without clearing the list, so earlier pages stay
							// in it.
							arrayList.add(info);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = "parseError";
		}
		return error;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context) params[0];
		// Argument layout: 0 Context, 1 target ArrayList<Prize>, 2 first, 3 count, 4 gameType, 5
		// clientIdentify; these are passed to generateRequest in its own order.
		int gameType = (Integer) params[4];
		int first = (Integer) params[2];
		int count = (Integer) params[3];
		String clientIdentify = (String) params[5];
		String requestStr = generateRequest(gameType, first, count, clientIdentify);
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
				ArrayList<Prize> object = (ArrayList<Prize>) params[1];
				error = parse(object, jsonStr);
				// 2 means parsed, 1 an invalid JSON reply, 4 a server failure with errMsg set, 3
				// no response and 0 a request that could not be built.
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
