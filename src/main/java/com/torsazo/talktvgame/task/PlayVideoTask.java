/*
 * Tells the server that a program is being played by posting a playVideo request; the response is
 * never read. doInBackground takes a Context and a program id and builds the request in
 * generateRequset. It sends the request only if building succeeded, and always returns 0.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放视频请求任务
 *
 */
public class PlayVideoTask extends AsyncTask<Object, Integer, Integer> {

	private String method="playVideo";
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context=(Context)params[0];
		int id=(Integer)params[1];
		String request=generateRequset(id);
		if(request!=null){
			 NetUtil.execute(context, request, null);
		}
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
	}
	
	private String generateRequset(int programId){
		JSONObject object=new JSONObject();
		try {
			object.put("method", method);
			object.put("version", "2.2");
			object.put("client", Constants.SOURCE_ANDROID);
			object.put("jsession", UserInfo.getCurretnUser().jsession);
			// userId is sent only when it is non-zero.
			if (UserInfo.getCurretnUser().userId != 0) {
				object.put("userId", UserInfo.getCurretnUser().userId);
			}
			object.put("programId", programId);
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null makes doInBackground skip the network call.
			return null;
		}
		return object.toString();
	}

}
