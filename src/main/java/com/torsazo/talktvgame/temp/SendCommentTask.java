/*
 * Posts one comment through a "talkAdd" call on a background thread and reports begin, end or
 * cancel to the listener. execute takes a Context, a JSONRequest and a JSONParser, in that order.
 * The built request string is sent with NetUtil.execute, and a non-null reply is parsed.
 */
package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

public class SendCommentTask extends AsyncTask<Object, Void, String> {
	private final String TAG = "SendCommentTask";
	private final NetConnectionListener listener;
	private final String method = "talkAdd";

	public SendCommentTask(NetConnectionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread ahead of doInBackground.
		listener.onNetBegin(method);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		Context context = (Context) params[0];
		JSONRequest request = (JSONRequest) params[1];
		JSONParser jsonParser = (JSONParser) params[2];
		String jsonStr = request.make();
		String json = NetUtil.execute(context, jsonStr, null);
		// With no reply the parser is not called, and the listener receives a null result.
		if (json != null) {
			return jsonParser.parse(json);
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
		// The listener is called on the UI thread, and a NullPointerException from it is only
		// printed.
		try {
			listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
