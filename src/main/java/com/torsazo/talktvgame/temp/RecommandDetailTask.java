/*
 * Works like the reply-list task, but under the method name "recommendDetail". The execute
 * arguments must be a Context, a RecommendPageRequest and a RecommendPageParser, in that order.
 * The request's payload goes through NetUtil.execute, and the parsed string reaches the listener's
 * onNetEnd. onNetBegin fires first, then onNetEnd or onCancel.
 */
package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

public class RecommandDetailTask extends AsyncTask<Object, Void, String>{

	private NetConnectionListener listener;
	private final String method = "recommendDetail";
	
	public RecommandDetailTask(NetConnectionListener listener){
		this.listener = listener;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onNetBegin(method);
    }
	
	@Override
	protected String doInBackground(Object... params) {
		
		// Casts fail with ClassCastException if the argument types or their order differ.
		final Context context = (Context) params[0];
        final RecommendPageRequest request = (RecommendPageRequest) params[1];
        final RecommendPageParser parser = (RecommendPageParser) params[2];
         
        final String data = request.make();
        final String response = NetUtil.execute(context, data, null);
        // With no response, the parser is skipped and null goes to onNetEnd.
        if (response != null) {
            return parser.parse(response);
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
		// A NullPointerException from the listener is printed rather than rethrown, so
		// super.onPostExecute still runs.
		try{
			listener.onNetEnd(result, method);			
			}catch (NullPointerException e) {
					e.printStackTrace();
				}
		super.onPostExecute(result);
	}

}
