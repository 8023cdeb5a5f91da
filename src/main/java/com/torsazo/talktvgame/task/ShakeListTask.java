/*
 * Requests a page of shake entries for a game type and appends each one to a caller-supplied list.
 * doInBackground takes args as Context, the ArrayList<Shake> to fill, then first, count and
 * gameType as Integers. It shifts the last three into generateRequest, posts the JSON via
 * NetUtil.execute and hands the reply to parse. The returned Integer is 0 when the request could
 * not be built, 3 with no reply, 2 on success, 1 for an unparsable reply and 4 for a server error,
 * with the server's msg put into errMsg.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Shake;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeListTask extends BaseTask<ArrayList<Shake>>{

	public ShakeListTask(NetConnectionListener connectListener, String method,
			boolean multiResult) {
		super(connectListener, method, multiResult);
	}

	@Override
	public String generateRequest(Object... args) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("method", method);
			jsonObject.put("version", "1.0.6");
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);	
			
			// first and count are sent exactly as given, for example first 20 with count 10; no
			// range check is made here.
			int first = (Integer) args[0];
			int count = (Integer) args[1];
			int gameType= (Integer) args[2];
			jsonObject.put("first", first);
			jsonObject.put("count", count);
			jsonObject.put("gameType",gameType);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(ArrayList<Shake> result, String returnValue) {
		String error = null;
		try {
			JSONObject jsonObject = new JSONObject(returnValue);
			int resultCode = jsonObject.optInt("code", -1);
			if (resultCode == 0) {
				JSONArray jsonShake;
				JSONObject jsonContent = jsonObject.optJSONObject("content");
				// A success reply without content or without a shake array adds nothing and still
				// returns null, so the caller sees result 2 with an unchanged list.
				if(jsonContent != null){
					jsonShake = jsonContent.optJSONArray("shake");
					if(jsonShake != null) {
						JSONObject shakeObject;
						int size = jsonShake.length();
						Shake shake;
						// Entries are appended without clearing the list first, so reusing one
						// list across calls keeps the earlier pages ahead of the new ones.
						for(int i = 0; i < size; ++i){
							shakeObject = jsonShake.optJSONObject(i);
							shake = new Shake();
							shake.id = shakeObject.optInt("id");
							shake.name = shakeObject.optString("name");
							shake.intro = shakeObject.optString("intro");
							shake.pic = shakeObject.optString("pic");
							// canJoin comes from the canClick key and reads false when that key is
							// absent.
							shake.canJoin = shakeObject.optBoolean("canClick");
							result.add(shake);
						}
					}
				}
			} else {
				error = jsonObject.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = "parseError";
		}
		return error;
	}

	@Override
	protected Integer doInBackground(Object... args) {
		Context context = (Context) args[0];	
		int first = (Integer) args[2];
		int count = (Integer) args[3];
		int gameType = (Integer) args[4];
		
		Integer result;
		String requestData = generateRequest(first,count,gameType);
		if (requestData != null) {
			String returnValue = NetUtil.execute(context, requestData, null);
			if (returnValue == null) {
				result = 3;
			} else {
				// The cast is unchecked, so the element type is not verified; parse only adds
				// Shake objects to the list.
				ArrayList<Shake> info = (ArrayList<Shake>) args[1];
				String msg = parse(info, returnValue);
				if (msg == null) {
					result = 2;
				} else if ("parseError".equals(msg)) {
					result = 1;
				} else {
					errMsg = msg;
					result = 4;
				}
			}
		} else {
			result = 0;
		}
		return result;
	}

}
