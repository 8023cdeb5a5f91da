/*
 * Sends a shake-entry request as JSON through NetUtil.execute and fills a caller-supplied Shake
 * from the reply. doInBackground expects args as Context, the Shake to fill, shakeId (Integer) and
 * the client identifier (String). It waits two seconds, then calls generateRequest and parse in
 * that order. It reports the outcome as an integer: 0 when the request could not be built, 3 when
 * NetUtil.execute returned null, 2 on success, 1 when the reply was not valid JSON, and 4 when the
 * server sent a nonzero code, in which case errMsg holds the server's msg.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Prize;
import com.torsazo.talktvgame.entity.Shake;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeAddTask extends BaseTask<Shake> {

	public ShakeAddTask(NetConnectionListener connectListener, String method, boolean multiResult) {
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
			
			// These args are the values shifted down by doInBackground, shakeId first and then the
			// identifier; a wrong type throws ClassCastException, which the JSONException catch
			// does not handle.
			int shakeId = (Integer) args[0];
			String imme = (String) args[1];
			jsonObject.put("shakeId", shakeId);
			jsonObject.put("clientIdentify", imme);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(Shake result, String returnValue) {
		String error = null;
		try {
			JSONObject jsonObject = new JSONObject(returnValue);
			// A missing code reads as -1, so such a reply takes the error branch; if msg is also
			// absent, optString yields an empty string, which doInBackground still reports as a
			// server error (result 4).
			int resultCode = jsonObject.optInt("code", -1);
			if (resultCode == 0) {				
				JSONObject jsonResult = jsonObject.optJSONObject("content");
				result.canShake = jsonResult.optBoolean("canShake");
				result.isWin = jsonResult.optBoolean("isWin");
				// prize is only assigned on a win, so a non-winning reply leaves whatever prize
				// the passed Shake already held; canShake and isWin read as false when their keys
				// are absent.
				if(result.isWin){
					result.prize = new Prize();
					JSONObject jsonPrize = jsonResult.optJSONObject("goods");
					result.prize.prizeId = jsonPrize.optInt("id");
					result.prize.name = jsonPrize.optString("name"); 
					result.prize.pic = jsonPrize.optString("pic");
					result.prize.winId = jsonPrize.optInt("winId");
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
		try {
			Thread.sleep(2000);//发送消息前等待两秒钟
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The request fields start at args[2]; args[1], the Shake to fill, is read only once a
		// reply exists.
		Context context = (Context) args[0];	
		int shakeId = (Integer) args[2];
		String imme = (String) args[3];
		
		Integer result;
		String requestData = generateRequest(shakeId,imme);
		if (requestData != null) {			
			String returnValue = NetUtil.execute(context, requestData, null);
			// With no reply, parse is skipped and the Shake is left untouched.
			if (returnValue == null) {
				result = 3;
			} else {
				@SuppressWarnings("unchecked")
				Shake shake = (Shake) args[1];
				String info = parse(shake, returnValue);
				if (info == null) {
					result = 2;
				} else if ("parseError".equals(info)) {
					result = 1;
				} else {
					errMsg = info;
					result = 4;
				}
			}
		} else {
			result = 0;
		}
		return result;
	}
}
