/*
 * Reports a share of a shake entry to the server; only the reply's code and msg matter, and the
 * passed Shake is never changed. doInBackground reads Context, the Shake, shakeId, client
 * identifier and shareChannel from args. It builds the request, sends it with NetUtil.execute and
 * maps the outcome to 0, 3, 2, 1 or 4 for build failure, no reply, success, unparsable reply and
 * server error, putting the server's msg into errMsg for 4.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Shake;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeShareAddTask extends BaseTask<Shake>{

	/**
	 * Unlike the shake-entry and shake-list tasks, this constructor passes no multiResult flag to
	 * the base class.
	 */
	public ShakeShareAddTask(NetConnectionListener connectListener,
			String method) {
		super(connectListener, method);
	}

	@Override
	public String generateRequest(Object... args) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("method", method);
			jsonObject.put("version", "1.0.6");
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);	
			
			int shakeId = (Integer) args[0];
			String imme = (String) args[1];
			int shareChannel = (Integer) args[2];
			jsonObject.put("shakeId", shakeId);
			jsonObject.put("clientIdentify", imme);
			jsonObject.put("shareChannel", shareChannel);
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
			int resultCode = jsonObject.optInt("code", -1);
			// Code 0 is the whole success condition; the content block is not read.
			if (resultCode == 0) {					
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
		// args[1] is skipped here and read only after a reply arrives, for parse.
		int shakeId = (Integer) args[2];
		String imme = (String) args[3];
		int shareChannel = (Integer) args[4];
		
		Integer result;
		String requestData = generateRequest(shakeId,imme,shareChannel);
		if (requestData != null) {			
			String returnValue = NetUtil.execute(context, requestData, null);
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
