/*
 * Requests one page of the app list under the "getapplist" action, sending the page size and the
 * zero-based page number, and turns the reply's "appbrieflist" into AppBrief objects. Entries
 * whose latest version the controller reports as already installed are dropped, so a page can hold
 * fewer items than pageSize. The filtered list goes to the Handler as GETAPPLIST_SUCCEED with
 * "endoflist" in arg1, and parse errors produce GETAPPLIST_FAILED.
 */
package com.tencent.appwallsdk.logic.protocol.impl;

import android.os.Handler;
import android.os.Message;

import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.logic.data.AppBrief;
import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.logic.protocol.ProtocolTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppList extends ProtocolTask {

    /** 每页数据条数 **/
    private int mPageSize;
    /** 当前页号,后台从0开始计数，首页为0 **/
    private int mPageNo;

    public GetAppList(Handler hdlr, int pageSize, int pageNo) {
        super(hdlr);
        this.mPageSize = pageSize;
        this.mPageNo = pageNo;
    }

    @Override
    protected JSONObject makeBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("pagesize", mPageSize);
            body.put("pageno", mPageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public void onReceiverBody(JSONObject jsonRsp) {
        // No header means no message at all is sent, so a caller waiting on this Handler gets no
        // reply.
        if (mServerMsgHeader == null) {
            return;
        }
        try {
            ArrayList<AppBrief> appBriefArray = new ArrayList<AppBrief>();
            JSONArray jsonAppBriefList = jsonRsp.getJSONArray("appbrieflist");

            int len = jsonAppBriefList.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonobj = (JSONObject) jsonAppBriefList.get(i);
                AppBrief newItem = new AppBrief();
                newItem.AppId = jsonobj.getLong("appid");
                newItem.AppName = jsonobj.getString("appname");
                newItem.PackageName = jsonobj.getString("packagename");
                newItem.LogoUrl = jsonobj.getString("logourl");
                newItem.VersionCode = jsonobj.getInt("versioncode");
                newItem.FileSize = jsonobj.getString("filesize");
                newItem.ApkURL = jsonobj.getString("apkurl");
                newItem.Score = jsonobj.getInt("score");
                newItem.DownloadCount = jsonobj.getInt("downloadcount");
                newItem.SignMd5 = jsonobj.getString("signmd5");
                newItem.ResFrom = jsonobj.getInt("resfrom");
                newItem.posDesc = jsonobj.getString("posdesc");
                // The installed check uses the package name and version code read just above, so
                // both must be assigned before this line. For example, 10 entries of which 3 are
                // reported installed give a list of 7.
                if (!QQAppWallController.getInstance().checkLatestApkInstalled(newItem.PackageName, newItem.VersionCode)) {
                	appBriefArray.add(newItem);
                }
            }

            // The end-of-list flag is read after the loop and passed on as-is; this code does not
            // interpret its value.
            int endoflist = jsonRsp.getInt("endoflist");

            if (handlerMsg != null) {
                Message msg = Message.obtain();
                msg.what = AppWallMessage.GETAPPLIST_SUCCEED;
                msg.arg1 = endoflist;
                msg.obj = appBriefArray;
                handlerMsg.sendMessage(msg);
            }

        } catch (JSONException e) {
            // A parse error in any entry, or in endoflist, discards the whole page rather than
            // sending a partial list.
            e.printStackTrace();
            this.onDataReceiveFailed();
        }
    }

    @Override
    protected void onDataReceiveFailed() {
        if (handlerMsg != null) {
            Message msg = Message.obtain();
            msg.what = AppWallMessage.GETAPPLIST_FAILED;
            handlerMsg.sendMessage(msg);
        }

    }

    @Override
    protected String getAction() {
        return "getapplist";
    }

}
