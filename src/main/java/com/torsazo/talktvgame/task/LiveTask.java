/*
 * Loads a page of live channels into a list the caller supplies, and gives each channel its own
 * list of playable video paths. doInBackground takes the Context, the target list, first and count
 * from its arguments. It sends the request built by generateRequest through NetUtil.execute and
 * feeds the reply to parse. parse returns null, "parseError" or the server message, and that
 * decides the status integer.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Live;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播频道列表任务
 *
 */
public class LiveTask extends BaseTask<ArrayList<Live>> {

	public LiveTask(NetConnectionListener listener, String method,
			boolean isLoadMore) {
		super(listener, method, isLoadMore);
	}

	/**
	 * Builds the channel-list request from fixed fields, the current user's jsession and the page
	 * (first, count).
	 */
	@Override
	public String generateRequest(Object... params) {
		JSONObject object = new JSONObject();
		try {
			object.put("client", Constants.SOURCE_ANDROID);
			object.put("method", method);
			object.put("version", "2.3.2");
			object.put("jsession", UserInfo.getCurretnUser().jsession);
			// The page values are put as the raw argument objects, so whatever type the caller
			// passes is sent unchanged.
			object.put("first", params[0]);
			object.put("count", params[1]);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	@Override
	public String parse(ArrayList<Live> lives, String jsonStr) {
		String error = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			// Without a code field the default -1 sends the reply down the failure branch, with
			// msg as the error text.
			int code = object.optInt("code", -1);
			if (code != 0) { // 失败
				error = object.optString("msg");
			} else {
				JSONObject content = object.optJSONObject("content");
				if (content != null) {
					JSONArray channelArrays = content.optJSONArray("channel");
					if (channelArrays != null) {
						for (int i = 0; i < channelArrays.length(); i++) {
							Live live = new Live();
							JSONObject channelObject = channelArrays.optJSONObject(i);
							live.liveId = channelObject.optInt("id");
							live.tournamentName = channelObject.optString("name");
							live.versusInfo = channelObject.optString("shortIntro");
							live.pic = channelObject.optString("pic");
							// netPlays is assigned only when a play array is present; otherwise
							// the Live keeps whatever value it was created with.
							JSONArray playArrays = channelObject.optJSONArray("play");
							if (playArrays != null) {
								ArrayList<NetPlayData> netPlays = new ArrayList<NetPlayData>();
								for (int j = 0; j < playArrays.length(); j++) {
									NetPlayData netPlay = new NetPlayData();
									JSONObject netPlayObject = playArrays.optJSONObject(j);
									netPlay.videoPathN = netPlayObject.optString("videoPath");
									netPlays.add(netPlay);
								}
								live.netPlays = netPlays;
							}
							// Channels are appended, so a list that already holds earlier pages
							// grows rather than being replaced.
							lives.add(live);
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
		// Argument layout: 0 Context, 1 target ArrayList<Live>, 2 first, 3 count.
		int first = (Integer) params[2];
		int count = (Integer) params[3];
		String requestStr = generateRequest(first, count);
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
				ArrayList<Live> object = (ArrayList<Live>) params[1];
				error = parse(object, jsonStr);
				// Returns 2 on success, 1 when the reply is not valid JSON, and 4 with errMsg set
				// when the server reports failure; 3 means NetUtil returned nothing and 0 means
				// the request could not be built.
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
