package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

/**
 * Expects params in the order Context, ChaseRequest, ChaseParser; any other types fail the
 * casts. Every listener callback is tagged "chaseList".
 */
public class GetMyChaseProgramTask extends AsyncTask<Object, Void, String>{

	private final String method = "chaseList";

	private final NetConnectionListener listener;

	public GetMyChaseProgramTask(NetConnectionListener listener) {

		this.listener = listener;

	}

	@Override
	protected void onPreExecute() {
		listener.onNetBegin(method);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		String result;
		Context context = (Context) params[0];
		ChaseRequest jsonRequest = (ChaseRequest) params[1];
		ChaseParser resultParser = (ChaseParser) params[2];

		String jsonString = jsonRequest.make();

		// With no response the parser is skipped and onNetEnd receives null instead of a parser
		// result.
		String returnString = NetUtil.execute(context, jsonString, null);
		if (returnString != null) {
			result = resultParser.parse(returnString);
			return result;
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
		// A NullPointerException from the listener is logged instead of propagating.
		try {
		listener.onNetEnd(result, method);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);

	}

}
