package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

/**
 * Params: Context, LoginRequest, LoginNewParser. The parser's result ("" on success) goes to onNetEnd under the
 * method name "login"; no reply gives null.
 */
public class LoginTask extends AsyncTask<Object, Void, String> {
	private final NetConnectionListener listener;
	private final String method = "login";

	public LoginTask(NetConnectionListener listener) {
		this.listener = listener;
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
		String json = NetUtil.execute(context, request.make(), null);
		if (json != null) {
			return parser.parse(json);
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
		listener.onNetEnd(result, method);
		super.onPostExecute(result);
	}
}
