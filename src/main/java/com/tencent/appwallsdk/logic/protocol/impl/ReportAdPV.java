/*
 * Reports ad page-view counts to the server under the "reportadpv" action, turning each AdPVItem
 * into an object with "appid", "advid" and "pv" inside an "adpvlist" array. No Handler is passed
 * to the base constructor. The success message, with the server's "callback" value in arg1, and
 * the failure message are sent only if handlerMsg is non-null.
 */
package com.tencent.appwallsdk.logic.protocol.impl;

import android.os.Message;

import com.tencent.appwallsdk.logic.data.AdPVItem;
import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.logic.protocol.ProtocolTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdPV extends ProtocolTask {

    private ArrayList<AdPVItem> mAdPVList;

    public ReportAdPV(ArrayList<AdPVItem> adPVList) {
        super(null);
        mAdPVList = adPVList;
    }

    @Override
    protected JSONObject makeBody() {
        JSONObject body;
        // A null list yields an empty body with no "adpvlist" key, while an empty list yields an
        // empty array instead.
        if (mAdPVList == null) {
            body = new JSONObject();
            return body;
        } else {
            body = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                for (AdPVItem item : mAdPVList) {
                    JSONObject obj = new JSONObject();
                    obj.put("appid", item.AppId);
                    obj.put("advid", item.AdvId);
                    obj.put("pv", item.PV);
                    array.put(obj);
                }
                body.put("adpvlist", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }

    }

    @Override
    public void onReceiverBody(JSONObject jsonRsp) {
        // With no header, no reply is reported.
        if (mServerMsgHeader == null) {
            return;
        }
        try {
            int callback = jsonRsp.getInt("callback");

            if (handlerMsg != null) {
                Message msg = Message.obtain();
                msg.what = AppWallMessage.REPORTADPV_SUCCEED;
                msg.arg1 = callback;
                handlerMsg.sendMessage(msg);
            }
        } catch (JSONException e) {
            this.onDataReceiveFailed();
            e.printStackTrace();
        }

    }

    @Override
    protected void onDataReceiveFailed() {
        if (handlerMsg != null) {
            Message msg = Message.obtain();
            msg.what = AppWallMessage.REPORTADPV_FAILED;
            handlerMsg.sendMessage(msg);
        }

    }

    @Override
    protected String getAction() {
        return "reportadpv";
    }

}
