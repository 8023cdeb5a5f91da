/*
 * Asks the server for the latest app version. doInBackground expects a context, a VersionData to
 * fill and the current version id, in that order. It builds a JSON request through
 * generateRequest, sends it with NetUtil.execute, fills the VersionData through parse and turns
 * the outcome into a status from 0 to 4. For status 4 the server message is stored in the
 * inherited errMsg field.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.util.Log;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.entity.VersionData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级
 */

public class AppUpdateTask extends BaseTask<VersionData> {

	public AppUpdateTask(NetConnectionListener listener, String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... params) {
		
		JSONObject json = new JSONObject();
		try {
			// Here params holds only the version id, since doInBackground passes it alone. A null
			// id leaves the "vid" key out.
			String vid = (String)params[0];
			if(vid != null)
				json.put("vid", vid);//客户端当前版本号，可不传
			
			json.put("client", Constants.SOURCE_ANDROID);//来源：安卓客户端
			json.put("method", method);
			json.put("version", "2.2");
			// The session token is read from the current user when the request is built, not when
			// the task is created.
			json.put("jsession", UserInfo.getCurretnUser().jsession);
			Log.e("msg", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}

	@Override
	public String parse(VersionData info, String data) {
		String errMsg = null;
		try {
			JSONObject json = new JSONObject(data);
			// A missing or non-numeric code becomes -1 and falls to the server-error branch. For
			// example, {"code":3} with no "msg" gives an empty string, which is not null, so
			// doInBackground returns 4.
			int result = json.optInt("code", -1);
			
			if(result == 0) {
				JSONObject content = json.optJSONObject("content");
				if(content != null) {
					info.versionId = content.optString("vid");
					info.info = content.optString("info");
					info.pubDate = content.optString("pubDate");
					// A missing size becomes 0, and missing strings become empty.
					info.size = content.optInt("size");
					info.downLoadUrl = content.optString("url");
				} else {
					// doInBackground compares against this "parseErr" literal to choose status 1
					// instead of 4.
					errMsg = "parseErr";
				}
			} else {
				errMsg = json.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			errMsg = "parseErr";
		}
		return errMsg;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context)params[0];
		
		String vid = (String)params[2];
		String query = generateRequest(vid);
		// 0:请求构造失败 1:解析失败 2:成功 3:网络错误 4:服务端错误
		int ret = 0;
		// ret stays 0 only when generateRequest returned null.
		if(query != null) {
			String result = NetUtil.execute(context, query, null);
			if(result == null) {
				ret = 3;
			} else {
				// The caller's VersionData is filled in place, and the result code tells whether
				// its fields are valid.
				VersionData info = (VersionData)params[1];
				String errMsg = parse(info, result);
				if(errMsg == null)
					ret = 2;
				else if("parseErr".equals(errMsg))
					ret = 1;
				else {
					ret = 4;
					this.errMsg = errMsg;
				}
			}
		}
		return ret;
	}

}
