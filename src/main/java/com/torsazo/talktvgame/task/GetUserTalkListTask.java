/*
 * Runs the user talk list call off the main thread and reports to a listener: onNetBegin before
 * starting, onNetEnd with the result afterwards, and onCancel when cancelled. The caller supplies
 * a Context, a JSONRequest that builds the request and a JSONParser that turns the raw reply into
 * the string handed back.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.temp.JSONParser;
import com.torsazo.talktvgame.temp.JSONRequest;
import com.torsazo.talktvgame.temp.NetConnectionListener;

public class GetUserTalkListTask  extends AsyncTask<Object, Void, String> {
	private final NetConnectionListener listener;
	private final String method = "userTalkList";
	
	public GetUserTalkListTask(NetConnectionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onNetBegin(method);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... obj) {
		Context context = (Context)(obj[0]);
		JSONRequest mJsonRequest = (JSONRequest)(obj[1]);
		JSONParser parser = (JSONParser)(obj[2]);
		
		String request = mJsonRequest.make();
		String response = NetUtil.execute(context, request, null);
		if (response != null) {
			// A null network reply skips the parser and reaches onNetEnd as null.
			response = parser.parse(response);
		}
		return response;
	}

	@Override
	protected void onCancelled() {
		listener.onCancel(method);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
