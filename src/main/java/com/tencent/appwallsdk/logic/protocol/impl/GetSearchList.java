/*
 * Runs a keyword search under the "getsearchlist" action, sending the keywords together with the
 * page number and size. The reply is parsed exactly like the app list: each "appbrieflist" entry
 * becomes an AppBrief, and entries the controller reports as already installed at their latest
 * version are skipped. The rest are posted as GETSEARCHLIST_SUCCEED with "endoflist" in arg1, and
 * any parse error posts GETSEARCHLIST_FAILED instead.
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

/**
 * 获取搜索列表，cmd=getsearchlist
 */
public class GetSearchList extends ProtocolTask {
	/** 每页数据条数 **/
	private int mPageSize;
	/** 当前页号,后台从0开始计数，首页为0 **/
	private int mPageNo;
	/**
	 * Search text, sent unchanged as the "keywords" field.
	 */
	private String mKeywords;

	public GetSearchList(Handler hdlr, int pageSize, int pageNo,
			String keywords) {
		super(hdlr);
		this.mPageSize = pageSize;
		this.mPageNo = pageNo;
		this.mKeywords = keywords;
	}

    @Override
    protected JSONObject makeBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("keywords", mKeywords);
            body.put("pageno", mPageNo);
            body.put("pagesize", mPageSize);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

	@Override
	public void onReceiverBody(JSONObject jsonRsp) {
		// Without a parsed header the method ends silently, and neither success nor failure is
		// posted.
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
				newItem.LogoUrl = jsonobj.getString("logourl");
				newItem.PackageName = jsonobj.getString("packagename");
				newItem.VersionCode = jsonobj.getInt("versioncode");
				newItem.FileSize = jsonobj.getString("filesize");
				newItem.ApkURL = jsonobj.getString("apkurl");
				newItem.Score = jsonobj.getInt("score");
				newItem.DownloadCount = jsonobj.getInt("downloadcount");
				newItem.SignMd5 = jsonobj.getString("signmd5");
				newItem.ResFrom = jsonobj.getInt("resfrom");
				newItem.posDesc = jsonobj.getString("posdesc");
				// Filtering happens per entry, so a page of 20 results that includes 5 installed
				// apps reaches the Handler as 15 items.
				if (!QQAppWallController.getInstance().checkLatestApkInstalled(newItem.PackageName, newItem.VersionCode)) {
					appBriefArray.add(newItem);
				}
			}

			// This is read only after all entries parse, so a missing "endoflist" also fails an
			// otherwise good page.
			int endoflist = jsonRsp.getInt("endoflist");

			if (handlerMsg != null) {
				Message msg = Message.obtain();

				msg.what = AppWallMessage.GETSEARCHLIST_SUCCEED;
				msg.arg1 = endoflist;
				msg.obj = appBriefArray;
				handlerMsg.sendMessage(msg);
			}
		} catch (JSONException e) {
			// One bad entry fails the whole page, and no partial results are posted.
			this.onDataReceiveFailed();
			e.printStackTrace();
		}

	}

	@Override
	protected void onDataReceiveFailed() {
		if (handlerMsg != null) {
			Message msg = Message.obtain();
			msg.what = AppWallMessage.GETSEARCHLIST_FAILED;
			handlerMsg.sendMessage(msg);
		}

	}

	@Override
	protected String getAction() {
		return "getsearchlist";
	}

}
