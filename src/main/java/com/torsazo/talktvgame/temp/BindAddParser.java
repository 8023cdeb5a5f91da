/*
 * Turns the server's reply to a bind request into shared state rather than a return value: the
 * session token, a 0/1/2 result code on the current UserInfo, and the Sina binding fields in
 * SinaData. parse returns only an error text, so callers read the outcome from those globals after
 * it runs.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.ClientData;
import com.torsazo.talktvgame.entity.SinaData;
import com.torsazo.talktvgame.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定结果解析器
 * 
 */
public class BindAddParser extends JSONParser{

	/**
	 * Reads the status from "code", then "errcode", then "errorCode". If none is present it stays
	 * -1 and takes the generic failure branch. Returns "" on success, otherwise the server "msg", or a
	 * retry message when it sends none.
	 */
	@Override
	public String parse(String jsonString) {

        String errorString = "";
		int code = -1;

		try {

            JSONObject jAData = new JSONObject(jsonString);

            if(jAData.has("code")){
                code = jAData.optInt("code");
            }else if(jAData.has("errcode")){
                code = jAData.optInt("errcode");
            }else if(jAData.has("errorCode")){
                code = jAData.optInt("errorCode");
            }

            // The jsession is taken whenever it is present, before the code is checked, so even
            // failed replies refresh it.
            if(jAData.has("jsession")){
                UserInfo.getCurretnUser().jsession = jAData.optString("jsession");
            }

            if (code == 0) {
                JSONObject content = jAData.optJSONObject("content");

                JSONArray clients = content.optJSONArray("client");
                // Cleared before the loop, so a successful reply whose client list holds no type-1
                // entry unbinds Sina; a missing list gives zero iterations and leaves the flag
                // false.
                SinaData.isSinaBind = false;
                List<ClientData> clientList = new ArrayList<ClientData>();

                for(int i=0;clients != null && i<clients.length();i++){
                    JSONObject mClient = clients.optJSONObject(i);
                    ClientData clientData = new ClientData();

                    if (mClient.has("token")) {
                        clientData.token = mClient.optString("token");
                    }

                    if (mClient.has("type")){
                        clientData.type = mClient.optInt("type");
                    }

                    if(clientData.type == 1){//新浪微博
                        SinaData.isSinaBind = true;
                        // optInt yields 0 when "id" is absent, giving "0"; if several type-1
                        // entries appear, the last one's values win.
                        UserInfo.getCurretnUser().thirdUserId = "" + mClient.optInt("id");
                        SinaData.id = mClient.optString("userId");
                        SinaData.accessToken = clientData.token;
                    }
                    clientList.add(clientData);
                }

				UserInfo.getCurretnUser().errorCode = 0;

			} else if (code == 2) {
				errorString = jAData.optString("msg", "网络繁忙，请稍后重试");
				UserInfo.getCurretnUser().errorCode = 2;

			} else {

				// Any other code, including -1 when no status key was found, is recorded as
				// errorCode 1.
				errorString = jAData.optString("msg", "网络繁忙，请稍后重试");
				UserInfo.getCurretnUser().errorCode = 1;
			}

		} catch (JSONException e) {
			// A reply that is not valid JSON leaves errorCode unchanged.
			errorString = "网络繁忙，请稍后重试";
			e.printStackTrace();
		}
		return errorString;
	}
}
