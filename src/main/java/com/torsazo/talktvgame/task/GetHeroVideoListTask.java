/*
 * Requests the video list for one hero and stores it in that hero's HeroData as NetPlayData
 * entries. doInBackground builds the request from data.id and sends it through NetUtil, with no
 * connectivity check and no disk cache. It parses the reply into the same HeroData, and the error
 * string from parse is mapped to the task's state code.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.util.Log;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.HeroData;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Dota英雄视频列表
 */
public class GetHeroVideoListTask extends BaseTask<HeroData> {

	private Context context;

	public GetHeroVideoListTask(NetConnectionListener listener,String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... datas) {
		JSONObject jObject= new JSONObject();
		
		try {
			jObject.put("method", method);
			jObject.put("version", "2.6.0");
			jObject.put("client", Constants.SOURCE_ANDROID);
			jObject.put("heroId", datas[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}

	@Override
	public String parse(HeroData data, String json) {
		String err = null;
		Log.e("View", json);
		try {
			JSONObject object = new JSONObject(json);
			int code = object.optInt("code", -1);
			if (code == 0) {
				// A missing content object throws NullPointerException, which the Exception catch
				// reports as parseError. A missing video array leaves data.videos as it was.
				JSONArray array = object.optJSONObject("content").optJSONArray("video");
				if(array!=null){
					ArrayList<NetPlayData> urls=new ArrayList<NetPlayData>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.optJSONObject(i);
						NetPlayData netPlayData=new NetPlayData();
						netPlayData.programId=jo.optLong("programId");				
						netPlayData.subProgramId=jo.optLong("subProgramId");
						netPlayData.name=jo.optString("name");
						netPlayData.url=jo.optString("url");
						netPlayData.videoPathN=jo.optString("video");
						netPlayData.videoPathH=jo.optString("videoPathHigh");
						netPlayData.videoPathS=jo.optString("videoPathSuper");
						urls.add(netPlayData);
					}
					data.videos=urls;
				}
			} else {
				err = object.optString("msg");
			}
		} catch (Exception e) {
			err = "parseError";
			e.printStackTrace();
		}
		return err;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		context = (Context) params[0];
		// Expected arguments are a Context and the HeroData that both supplies the id and receives
		// the videos.
		HeroData data = (HeroData) params[1];
		String request = generateRequest(data.id);
		// 0: no request, 1: parse error, 2: success, 3: no data, 4: server message
		int state = 3;
		if (request == null)
			return 0;
		String result = NetUtil.execute(context, request, null);
		// Only a null reply counts as no data here. An empty string goes on to parse, where the
		// JSONObject constructor throws and state 1 results.
		if (result == null) {
			return 3;
		}
		String errorcode = parse(data, result);
		if (errorcode == null) {
			state = 2;
		} else if ("parseError".equals(errorcode)) {
			state = 1;
		} else {
			errMsg = errorcode;
			state = 4;
		}
		return state;
	}

}
