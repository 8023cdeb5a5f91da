/*
 * Fetches the recommended-app list in the background and reports to a listener under the name
 * recommendAppList. doInBackground builds the request text with RecommendAppRequest.make, sends it
 * through NetUtil, and returns the RecommendAppParser result. It returns null when the network
 * call returned null, and onPostExecute forwards that string to onNetEnd.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.temp.NetConnectionListener;
import com.torsazo.talktvgame.temp.RecommendAppParser;
import com.torsazo.talktvgame.temp.RecommendAppRequest;

public class GetRecommandAppTask extends AsyncTask<Object, Void, String> {

	private final NetConnectionListener listener;
	private final String method = "recommendAppList";

	public GetRecommandAppTask(NetConnectionListener listener) {
		this.listener = listener;

	}

	@Override
	protected void onPreExecute() {
		listener.onNetBegin(method);
		super.onPreExecute();
	};

	@Override
	protected String doInBackground(Object... params) {
		Context context = (Context) params[0];
		RecommendAppRequest request = (RecommendAppRequest) params[1];
		RecommendAppParser parse = (RecommendAppParser) params[2];
		String requestUrl = request.make();
		String ret = NetUtil.execute(context, requestUrl, null);// 执行联网操作
		if (ret != null) {
			return parse.parse(ret);
		} else {
			return null;
		}

	}

	@Override
	protected void onCancelled() {
		listener.onCancel(method);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		// A NullPointerException from the listener is caught and logged rather than thrown on the
		// UI thread.
		try {
			listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

}
