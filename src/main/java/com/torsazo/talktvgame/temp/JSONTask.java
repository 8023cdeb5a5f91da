package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

/**
 * One server call in the temp tasks' shape: params Context, JSONRequest, JSONParser. The parser's result ("" on
 * success) goes to onNetEnd under the task's method name; no reply gives null.
 */
public class JSONTask extends AsyncTask<Object, Void, String> {
	private final NetConnectionListener listener;
	private final String method;

	public JSONTask(NetConnectionListener listener, String method) {
		this.listener = listener;
		this.method = method;
	}

	@Override
	protected void onPreExecute() {
		listener.onNetBegin(method);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		Context context = (Context) params[0];
		JSONRequest request = (JSONRequest) params[1];
		JSONParser parser = (JSONParser) params[2];
		String ret = NetUtil.execute(context, request.make(), null);
		if (ret != null) {
			return parser.parse(ret);
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		listener.onCancel(method);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		// A NullPointerException from the listener is logged instead of propagating.
		try {
			listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
