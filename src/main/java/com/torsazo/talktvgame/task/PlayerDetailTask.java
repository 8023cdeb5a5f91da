/*
 * Loads one player's profile into a Player the caller supplies, including the heroes the player is
 * good at and up to two extra key-value lines. doInBackground takes the Context, the target
 * Player, playerId and gameType. generateRequest builds the request from the two ids and the
 * current user's jsession, and NetUtil.execute sends it. parse writes into the Player and returns
 * null, "parseError" or the server message, which doInBackground maps to a status integer.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.GoodAtHero;
import com.torsazo.talktvgame.entity.Player;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选手详情异步任务
 *
 */
public class PlayerDetailTask extends BaseTask<Player> {

	public PlayerDetailTask(NetConnectionListener listener, String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject object = new JSONObject();
		try {
			object.put("client", Constants.SOURCE_ANDROID);
			object.put("method", method);
			object.put("version", "1.0.6");
			object.put("jsession", UserInfo.getCurretnUser().jsession);
			// The argument order is playerId then gameType, both as Integers.
			int playerId = (Integer) params[0];
			int gameType = (Integer) params[1];
			object.put("gameType", gameType);
			object.put("playerId", playerId);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	@Override
	public String parse(Player playerInfo, String jsonStr) {
		String error = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.optInt("code", -1);
			if (code != 0) {
				// 查询选手具体信息失败
				error = object.optString("msg");
			} else {
				JSONObject content = object.optJSONObject("content");
				if (content != null) {
					JSONObject player = content.optJSONObject("player");
					if (player != null) {
						playerInfo.id = player.optInt("id");
						playerInfo.name = player.optString("name");
						playerInfo.hobby = player.optString("hobby");
						playerInfo.birthday = player.optString("birthday");
						playerInfo.intro = player.optString("introduction");
						// The profile picture comes from picDetail and the large picture from
						// picBig.
						playerInfo.pic = player.optString("picDetail");
						playerInfo.bigPic = player.optString("picBig");
						playerInfo.goodAt = player.optString("goodAt");
						JSONArray heroArrays = player.optJSONArray("hero");
						if (heroArrays != null) {
							// goodAtHeros is replaced only when the reply carries a hero array;
							// otherwise it keeps its earlier value.
							playerInfo.goodAtHeros = new ArrayList<GoodAtHero>();
							for (int i = 0; i < heroArrays.length(); i++) {
								JSONObject hero = heroArrays.optJSONObject(i);
								GoodAtHero goodAtHero = new GoodAtHero();
								goodAtHero.id = hero.optInt("id");
								goodAtHero.name = hero.optString("name");
								goodAtHero.pic = hero.optString("picIcon");
								playerInfo.goodAtHeros.add(goodAtHero);
							}
						}
						JSONArray extraInfoArrays = player.optJSONArray("ext");
						if (extraInfoArrays != null) {
							int size = extraInfoArrays.length();
							// Only ext arrays with one or two entries are used; an empty array, or
							// one with three or more entries, sets neither extra line. Each entry
							// becomes key:value, so key Team with value Red gives "Team:Red". A
							// missing key or value becomes an empty string, which gives ":Red".
							if (size == 1) {
								JSONObject extObject = extraInfoArrays.optJSONObject(0);
								String key1 = extObject.optString("key");
								String value1 = extObject.optString("value");
								if (key1 != null && value1 != null) {
									playerInfo.extraInfo1 = key1 + ":" + value1;
								}
							} else if (size == 2) {
								JSONObject extObject = extraInfoArrays.optJSONObject(0);
								String key1 = extObject.optString("key");
								String value1 = extObject.optString("value");
								extObject = extraInfoArrays.optJSONObject(1);
								String key2 = extObject.optString("key");
								String value2 = extObject.optString("value");
								if (key1 != null && value1 != null) {
									playerInfo.extraInfo1 = key1 + ":" + value1;
								}
								if (key2 != null && value2 != null) {
									playerInfo.extraInfo2 = key2 + ":" + value2;
								}
							}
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
		// Argument layout: 0 Context, 1 target Player, 2 playerId, 3 gameType.
		int playerId = (Integer) params[2];
		int gameType = (Integer) params[3];
		String requestStr = generateRequest(playerId, gameType);
		int result;
		String error;
		if (requestStr == null) { // 参数获取失败
			result = 0;
		} else {
			String jsonStr = NetUtil.execute(context, requestStr, null);
			if (jsonStr == null) { // 连接失败
				result = 3;
			} else {
				Player object = (Player) params[1];
				error = parse(object, jsonStr);
				// Status codes: 2 success, 1 a reply that is not valid JSON, 4 a server failure
				// with errMsg holding its msg, 3 no response and 0 a request that could not be
				// built.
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
