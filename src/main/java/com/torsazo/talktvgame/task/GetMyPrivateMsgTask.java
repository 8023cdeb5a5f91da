/*
 * Runs one mail-list request off the UI thread and reports to a listener under the fixed method
 * name mailUserList. The caller supplies the Context, a MailBoxRequest that builds the request
 * text, and a MailBoxParser. The parser's result becomes the string passed to onNetEnd, and null
 * is passed when the network call returns null.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.temp.MailBoxParser;
import com.torsazo.talktvgame.temp.MailBoxRequest;
import com.torsazo.talktvgame.temp.NetConnectionListener;

public class GetMyPrivateMsgTask extends AsyncTask<Object, Void, String> {
	private final NetConnectionListener listener;
	private final String method = "mailUserList";

	public GetMyPrivateMsgTask(NetConnectionListener listener) {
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
		MailBoxRequest request = (MailBoxRequest) params[1];
		MailBoxParser parser = (MailBoxParser) params[2];
		String requestStr = request.make();
		String ret = NetUtil.execute(context, requestStr, null);// 执行联网操作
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
		// A NullPointerException thrown from the listener is caught and logged, so it does not
		// propagate out of this UI-thread callback.
		try {
			listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

}
