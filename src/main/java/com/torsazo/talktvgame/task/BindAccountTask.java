package com.torsazo.talktvgame.task;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.temp.JSONParser;
import com.torsazo.talktvgame.temp.JSONRequest;
import com.torsazo.talktvgame.temp.NetConnectionListener;

/**
 * Params: Context, BindAddRequest, BindAddParser. The parser's result ("" on success) goes to onNetEnd under the method
 * name "bindUser"; no reply gives null.
 */
public class BindAccountTask extends AsyncTask<Object, Void, String> {
	private final NetConnectionListener listener;
	private final String method = "bindUser";

	public BindAccountTask(NetConnectionListener listener) {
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
		try {
			listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
