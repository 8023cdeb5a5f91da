/*
 * Uploads a name and contact number for a given winId and reports whether the server accepted
 * them. doInBackground takes Context, name, contact number and winId, then builds the request with
 * the name passed through ConvertToUnicode.AllStrTOUnicode and sends it. It maps parse's outcome
 * to result codes: 2 accepted, 4 with the server msg kept in errMsg, 1 malformed reply, 3 no
 * reply, 0 no request.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.ConvertToUnicode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息上传任务
 *
 */
public class InfoUploadTask extends BaseTask<Object> {

	public InfoUploadTask(NetConnectionListener l, String method) {
		super(l, method);

	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject json = new JSONObject();
		try {
			json.put("method", method);
			json.put("version", "1.0.6");
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("jsession", UserInfo.getCurretnUser().jsession);
			// generateRequest receives name, contactNumber, winId at indices 0, 1, 2, unlike the
			// task's own parameter order.
			int winId=(Integer)(params[2]);
			String name=(String)(params[0]);
			String contactNumber=(String)(params[1]);
			
			json.put("winId",winId);
			json.put("name", ConvertToUnicode.AllStrTOUnicode(name));
			json.put("contactNumber", contactNumber);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}	

	@Override
	public String parse(Object data, String result) {
		// Stays "parseErr" only when the reply is not valid JSON; any parsed reply sets null or
		// the msg.
		String ret = "parseErr";
		try {
			JSONObject jo = new JSONObject(result);
			int code = 1;
			if(jo.has("code")){
				code = jo.optInt("code");
			}else if(jo.has("errcode")){
				code = jo.optInt("errcode");
			}else if(jo.has("errorCode")){
				code = jo.optInt("errorCode");
			}
			if (code == 0) {
				
				ret = null;
			} else {
				ret = jo.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context=(Context)(params[0]);
		String name=(String)(params[1]);
		String contactNumber = (String)(params[2]);
		int winId = (Integer)(params[3]);
		String url = generateRequest(name,contactNumber,winId);
		int ret;
		if (url != null) {
			String response = NetUtil.execute(context, url, null);
			if (response == null) {
				ret =  3;
			} else {
				// The reply carries no data to keep, so a throwaway object fills the parse
				// argument.
				String msg = parse(new Object(), response);
				if (msg == null) {
					ret =  2;
				} else if ("parseErr".equals(msg)) {
					ret =  1;
				} else {
					errMsg = msg;
					ret =   4;
				}
			}
		} else {
			ret =  0;
		} 
		return ret;
		
	}
}
