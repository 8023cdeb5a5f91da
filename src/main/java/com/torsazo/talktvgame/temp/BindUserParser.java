/*
 * Applies a successful bind-user reply to the current UserInfo: profile fields, session ids and
 * the bound third-party clients, with the Sina details copied into SinaData. Failures only set
 * errorCode 2 or 1 and return a message. Nothing is returned besides that text, so callers read
 * the result from UserInfo and SinaData.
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

/**
 * 绑定用户返回数据的解析
 */
public class BindUserParser extends JSONParser{

    /**
     * Uses the same status lookup: "code", then "errcode", then "errorCode", else -1. On code 0
     * the current user's profile fields are overwritten from "content". Returns "" on success,
     * otherwise the server "msg", or a retry message when it sends none.
     */
    @Override
    public String parse(String jsonString) {

        String message = "";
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

            // Refreshed from any reply that carries it, whether it succeeded or not.
            if(jAData.has("jsession")){
                UserInfo.getCurretnUser().jsession = jAData.optString("jsession");
            }

            if (code == 0) {

                JSONObject jempData = jAData.optJSONObject("content");

                // These four fields are overwritten unconditionally: a missing key yields "" for
                // strings and 0 for ints, which clears the earlier value.
                UserInfo.getCurretnUser().name = jempData.optString("userName");
                UserInfo.getCurretnUser().userId = jempData.optInt("userId");
                UserInfo.getCurretnUser().gender = jempData.optInt("sex");
                UserInfo.getCurretnUser().level = jempData.optString("level");

                // Unlike the fields above, sessionId keeps its previous value when the reply omits
                // it.
                if (jempData.has("sessionId")) {
                    UserInfo.getCurretnUser().sessionId = jempData.optString("sessionId");
                }

                String signature = jempData.optString("signature");

                // optString returns "" for a missing key, so an absent signature ends up stored as
                // the empty string.
                if (TextUtils.isEmpty(signature)) {

                    UserInfo.getCurretnUser().signature = "";
                } else {

                    UserInfo.getCurretnUser().signature = signature;
                }

                UserInfo.getCurretnUser().iconURL = jempData.optString("pic");

                JSONArray clients = jempData.optJSONArray("client");

                // The Sina flag is reset only when a client array is present; a reply without one
                // leaves the previous binding state in SinaData untouched, unlike BindAddParser,
                // which resets it on every successful reply.
                if (clients != null) {

                    SinaData.isSinaBind = false;

                    List<ClientData> clientList = new ArrayList<ClientData>();

                    for(int i=0;i<clients.length();i++){
                        JSONObject mClient = clients.optJSONObject(i);
                        ClientData clientData = new ClientData();

                        if (mClient.has("token")) {
                            clientData.token = mClient.optString("token");
                        }

                        if (mClient.has("type")) {
                            clientData.type = mClient.optInt("type");
                        }

                        if(clientData.type == 1){//新浪微博

                            SinaData.isSinaBind = true;
                            // Only type-1 entries feed SinaData; with several, the last one
                            // overwrites the rest, and a missing "id" becomes "0".
                            UserInfo.getCurretnUser().thirdUserId = "" + mClient.optInt("id");
                            SinaData.id = mClient.optString("userId");
                            SinaData.accessToken = clientData.token;
                        }
                        clientList.add(clientData);
                    }
                }


                UserInfo.getCurretnUser().errorCode = 0;

            }else if (code == 2) {

                message = jAData.optString("msg", "网络繁忙，请稍后重试");
                UserInfo.getCurretnUser().errorCode = 2;

            } else{

                // Codes other than 0 and 2, including -1 when no status key exists, map to
                // errorCode 1; the message falls back to a retry prompt.
                message = jAData.optString("msg", "网络繁忙，请稍后重试");
                UserInfo.getCurretnUser().errorCode = 1;
            }

        } catch (JSONException e) {
            // Malformed JSON returns the retry prompt without touching errorCode.
            message = "网络繁忙，请稍后重试";
            e.printStackTrace();
        }
        return message;
    }
}
