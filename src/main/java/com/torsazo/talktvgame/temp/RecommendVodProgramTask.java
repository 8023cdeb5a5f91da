package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

public class RecommendVodProgramTask extends AsyncTask<Object, Void, String>{
	private NetConnectionListener listener;
	
	private final String method = "hotVodProgramList";
	
	@Override
	protected String doInBackground(Object... params) {
		// Params must be, in order: Context, NetConnectionListener,
		// RecommendVodProgramListRequest, RecommendVodProgramListParser. Other types throw
		// ClassCastException.
		Context context = (Context) params[0];
		listener = (NetConnectionListener)params[1];
		RecommendVodProgramListRequest request = (RecommendVodProgramListRequest) params[2];
		RecommendVodProgramListParser parser = (RecommendVodProgramListParser) params[3];
		String url = request.make();
		// The listener is assigned in this method; onNetBegin is posted to the UI thread.
		publishProgress();
		String json = NetUtil.execute(context, url, null);
		// A null response skips parsing and passes null to onNetEnd.
		if (json != null) {
			return parser.parse(json);	
		} else {
			return null;
		}
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		listener.onNetBegin(method);
	}

	@Override
	protected void onCancelled() {
		// A task cancelled before its background work started has no listener yet.
		if (listener != null) {
			listener.onCancel(method);
		}
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			listener.onNetEnd(result,method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
