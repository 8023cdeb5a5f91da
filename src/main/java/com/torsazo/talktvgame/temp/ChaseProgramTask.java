/*
 * Mirrors the delete task for chaseAdd: onNetBegin(method, false) runs on the main thread, then
 * the background step sends the ChaseAddRequest via NetUtil and parses the reply, and onNetEnd
 * gets that string, or null when no response came back.
 */
package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

public class ChaseProgramTask extends AsyncTask<Object, Void, String>{

	private final String TAG = "ChaseProgramTask";
	private final String method = "chaseAdd";

	private final NetConnectionListenerNew listener;

	public ChaseProgramTask(NetConnectionListenerNew listener) {

		this.listener = listener;

	}

	@Override
	protected void onPreExecute() {
		listener.onNetBegin(method, false);
		super.onPreExecute();
	}

	/**
	 * Params must be a Context, a ChaseAddRequest and a ResultParser, in this order, or the casts
	 * fail.
	 */
	@Override
	protected String doInBackground(Object... params) {
		String chaseProRes;
		Context context = (Context) params[0];
		ChaseAddRequest jsonRequest = (ChaseAddRequest) params[1];
		ResultParser resultParser = (ResultParser) params[2];

		String jsonString = jsonRequest.make();

		String returnString = NetUtil.execute(context, jsonString, null);
		if (returnString != null) {
			chaseProRes = resultParser.parse(returnString);
			return chaseProRes;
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
		// A NullPointerException thrown by the listener is printed and swallowed.
		try {
		listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);

	}

}
