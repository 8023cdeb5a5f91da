/*
 * Fetches the hot search keywords and appends them to the list passed as the second task
 * parameter. doInBackground sends a request carrying only method, version, client and session.
 * parse returns null on success, the server msg on a nonzero code or "parseErr" on malformed JSON,
 * which become result codes 2, 4 and 1.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.KeyWordData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热搜 （获得搜索的内容）
 *
 */
public class HotSearchTask extends BaseTask<ArrayList<KeyWordData>> {

	public HotSearchTask(NetConnectionListener l, String method, boolean isLoadMore) {
		super(l, method, isLoadMore);
	}

	@Override
	public String generateRequest(Object... params) {
		
		JSONObject json = new JSONObject();

		try {
			json.put("method", method);
			json.put("version", "2.2");
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("jsession", UserInfo.getCurretnUser().jsession);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}

	@Override
	public String parse(ArrayList<KeyWordData> keyWordDatas, String result) {
		String ret = "parseErr";
		try {
			// Defaults to 1 so a reply without code, errcode or errorCode is treated as a failure
			// and its msg returned.
			int code = 1;
			JSONObject jo = new JSONObject(result);
			if(jo.has("code")){
				code = jo.optInt("code");
			}else if(jo.has("errcode")){
				code = jo.optInt("errcode");
			}else if(jo.has("errorCode")){
				code = jo.optInt("errorCode");
			}
			
			if (jo.has("jsession")) {
			}
			if (code == 0) {		
				JSONObject content = jo.optJSONObject("content");
				JSONArray ja = content.optJSONArray("keywords");
				if (ja != null) {
					// Entries are appended without clearing, so reusing one list across calls
					// keeps earlier keywords.
					for (int i = 0; i < ja.length(); i++) {
						KeyWordData keyWordData = new KeyWordData();
						JSONObject object = ja.optJSONObject(i);
						keyWordData.name = object.optString("name");
						keyWordDatas.add(keyWordData);
					}
				}
				ret = null;
			} else {
				ret = jo.optString("msg");
			}
		} catch (JSONException e) {
		}
		return ret;
	}

	@Override
	protected Integer doInBackground(Object... params) {

		int ret;
		Context context = (Context) params[0];
		
		String url = generateRequest();
		
		if (url != null) {
			String response = NetUtil.execute(context, url, null);
			if (response == null) {
				ret = 3;
			} else {
				// The caller's list is read only after a reply arrived, so it stays unchanged on
				// the no-reply path.
				ArrayList<KeyWordData> keyWordDatas = (ArrayList<KeyWordData>) params[1];
				String msg = parse(keyWordDatas, response);
				if (msg == null) {
					ret = 2;
				} else if ("parseErr".equals(msg)) {
					ret = 1;
				} else {
					errMsg = msg;
					ret = 4;
				}
			}
		} else {
			ret = 0;
		} 
		return ret;
	}

}
