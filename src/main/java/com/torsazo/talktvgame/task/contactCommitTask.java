/*
 * Submits contact details, a name and a contact number, for a win record identified by winId, and
 * reports whether the server accepted them. doInBackground reads Context, a Shake, winId, name and
 * contactNumber from args. The Shake is only passed to parse, which leaves it unchanged and looks
 * at code and msg alone. The Integer outcome is 0 when the request could not be built, 3 for no
 * reply, 2 on success, 1 for unparsable JSON and 4 for a server refusal, whose msg goes to errMsg.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Shake;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.ConvertToUnicode;

import org.json.JSONException;
import org.json.JSONObject;

public class contactCommitTask extends BaseTask<Shake> {

	public contactCommitTask(NetConnectionListener connectListener, String method, boolean multiResult) {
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
			
			int winId = (Integer) args[0];
			String name = (String) args[1];
			String  contactNumber = (String) args[2];
			jsonObject.put("winId", winId);
			

			// Only the name goes through ConvertToUnicode.AllStrTOUnicode before being stored;
			// contactNumber is sent as given.
			jsonObject.put("name", ConvertToUnicode.AllStrTOUnicode(name));
			jsonObject.put("contactNumber", contactNumber);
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
			// Code 0 alone means success; nothing from content is read.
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
		// The request values start at args[2]; args[1] is kept aside for parse.
		int winId = (Integer) args[2];
		String name = (String) args[3];
		String contactNumber = (String) args[4];
		
		Integer result;
		String requestData = generateRequest(winId,name,contactNumber);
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
