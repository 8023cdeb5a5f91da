/*
 * Sends one download or install report under the "reportdownloadandinstall" action, writing the
 * six constructor values into the body as "reporttype", "resfrom", "appid", "state", "posdesc" and
 * "advid". The reply is expected to carry an integer "callback", which is passed in arg1 of
 * REPORTDOWNLOADANDINSTALL_SUCCEED. A missing or non-integer value sends
 * REPORTDOWNLOADANDINSTALL_FAILED instead. Both messages need a non-null handlerMsg, and the
 * constructor supplies no Handler.
 */
package com.tencent.appwallsdk.logic.protocol.impl;

import android.os.Message;

import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.logic.protocol.ProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDownloadAndInstall extends ProtocolTask {

    private int mReportType;
    private int mResFrom;
    private long mAppId;
    private int mState;
    private String mPosDesc;
    private int mAdvId;

    /**
     * The values are stored without any checking. A null posDesc leaves the "posdesc" key out of
     * the body, since JSONObject.put with a null value removes the key.
     */
    public ReportDownloadAndInstall(int reportType, int resFrom, long nAppId, int state, String posDesc, int advId) {
        super(null);
        this.mReportType = reportType;
        this.mResFrom = resFrom;
        this.mAppId = nAppId;
        this.mState = state;
        this.mPosDesc = posDesc;
        this.mAdvId = advId;
    }

    @Override
    protected JSONObject makeBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("reporttype", mReportType);
            body.put("resfrom", mResFrom);
            body.put("appid", mAppId);
            body.put("state", mState);
            body.put("posdesc", mPosDesc);
            body.put("advid", mAdvId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public void onReceiverBody(JSONObject jsonRsp) {
        // A missing header ends the call with no message.
        if (mServerMsgHeader == null) {
            return;
        }
        try {
            // Only the callback field is read, and any other reply fields are ignored.
            int callback = jsonRsp.getInt("callback");

            if (handlerMsg != null) {
                Message msg = Message.obtain();
                msg.what = AppWallMessage.REPORTDOWNLOADANDINSTALL_SUCCEED;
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
            msg.what = AppWallMessage.REPORTDOWNLOADANDINSTALL_FAILED;
            handlerMsg.sendMessage(msg);
        }

    }

    @Override
    protected String getAction() {
        return "reportdownloadandinstall";
    }

}
