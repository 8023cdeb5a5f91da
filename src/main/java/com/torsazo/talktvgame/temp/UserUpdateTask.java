/*
 * Runs a user update off the main thread: doInBackground builds the request body, sends it through
 * NetUtil and hands any response to the parser, while the listener hears begin, cancel and end on
 * the main thread, each tagged "userUpdate".
 */
package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

public class UserUpdateTask extends AsyncTask<Object, Void, String> {
	private final String TAG = "UserUpdateTask";

	private final String method = "userUpdate";

	private final NetConnectionListener listener;

	public UserUpdateTask(NetConnectionListener listener) {
		this.listener = listener;
	}

	protected void onPreExecute() {
		listener.onNetBegin(method, false);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		// params must be a Context, a UserUpdateRequest and a UserUpdateParser in that order, or
		// the casts throw ClassCastException.
		Context context = (Context) params[0];
		UserUpdateRequest userUpdateRequest = (UserUpdateRequest) params[1];
		UserUpdateParser userUpdateParser = (UserUpdateParser) params[2];

		String data = userUpdateRequest.make();
		String json = NetUtil.execute(context, data, null);
		String info = null;
		// A null network response skips parsing, so onPostExecute receives null.
		if (json != null) {
			info = userUpdateParser.parse(json);
		}
		return info;
	}

	protected void onCancelled() {
		listener.onCancel(method, false);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Status 1 is passed whether or not result is null.
			listener.onNetEnd(1, result, method, false);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

}
