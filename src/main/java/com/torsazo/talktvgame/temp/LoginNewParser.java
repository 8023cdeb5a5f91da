/*
 * Reads a login response and copies its session and profile fields into the shared current-user
 * object from UserInfo and into the static SinaData fields. It returns a message string, which is
 * empty whenever the status code is 0. The code is read from "code", else "errcode", else
 * "errorCode". Other codes return the response's "msg" or a fixed fallback text.
 */
package com.torsazo.talktvgame.temp;

import android.text.TextUtils;

import com.torsazo.talktvgame.entity.ClientData;
import com.torsazo.talktvgame.entity.SinaData;
import com.torsazo.talktvgame.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewParser extends JSONParser {

    @Override
    public String parse(String jsonData) {
        String msg = "";
        // Stays -1 when none of the three keys is present, so a response without a code takes the
        // failure branch.
        int code = -1;
        try {
            final JSONObject ret = new JSONObject(jsonData);
            final boolean hasCode = ret.has("code");
            if (hasCode) {
                code = ret.optInt("code");
            } else {
                if (ret.has("errcode")) {
                    code = ret.optInt("errcode");
                } else if (ret.has("errorCode")) {
                    code = ret.optInt("errorCode");
                }
            }
            // Session fields are stored before the code is checked, so they update even on failure
            // responses.
            if(ret.has("jsession")){
                UserInfo.getCurretnUser().jsession = ret.optString("jsession");
            }
            if (ret.has("sessionId")) {
                UserInfo.getCurretnUser().sessionId = ret.optString("sessionId");
            }
            if (code == 0) {
                final JSONObject result = ret.optJSONObject("content");
                if (result != null) {
                    UserInfo.getCurretnUser().name = result.optString("userName");
                    UserInfo.getCurretnUser().userId = result.optInt("userId");
                    UserInfo.getCurretnUser().gender = result.optInt("sex");
                    UserInfo.getCurretnUser().level = result.optString("level");
                    // When present, the sessionId inside content overrides the top-level one
                    // stored earlier.
                    if(result.has("sessionId")){
                        UserInfo.getCurretnUser().sessionId = result.optString("sessionId");
                    }
                    final String signature = result.optString("signature");
                    // Stores "" for an empty or missing signature.
                    if (TextUtils.isEmpty(signature)) {
                        UserInfo.getCurretnUser().signature = "";
                    } else {
                        UserInfo.getCurretnUser().signature = signature;
                    }
                    final String iconUrl = result.optString("pic");
                    UserInfo.getCurretnUser().iconURL = iconUrl;
                    final JSONArray array = result.optJSONArray("client");
                    if (array != null) {
                        // The binding flag is reset only when a client array is present; without
                        // one, the earlier SinaData values remain.
                        SinaData.isSinaBind = false;
                        List<ClientData> users = new ArrayList<ClientData>();
                        for (int i = 0; i < array.length(); i++) {
                            ClientData client = new ClientData();
                            JSONObject obj = array.optJSONObject(i);
                            if (obj.has("token")) {
                                client.token = obj.optString("token");
                            }
                            
                            if (obj.has("type")) {
                                client.type = obj.optInt("type");
                            }
                            // Each type-1 entry marks Sina as bound and copies its values, so with
                            // several such entries the last one wins. thirdUserId is the int "id"
                            // as text, for example 42 becomes "42", and a missing id gives "0".
                            if (client.type == 1) {
                                SinaData.isSinaBind = true;
                                UserInfo.getCurretnUser().thirdUserId = new StringBuilder().append(obj.optInt("id")).toString();
                                SinaData.id = obj.optString("userId");
                                SinaData.accessToken = client.token;
                            }
                            users.add(client);
                        }
                        return msg;
                    }
                }
            } else {//网络请求失败
                // The fallback applies only when "msg" is absent; a present but empty "msg" yields
                // "".
                msg = ret.optString("msg", "网络繁忙，请稍后重试");
            }
        } catch (JSONException e) {
            // Reached when jsonData is not valid JSON. Fields already stored on the current user
            // stay as they are.
            msg = "网络繁忙，请稍后重试";
            e.printStackTrace();
        }

        return msg;
    }
}
