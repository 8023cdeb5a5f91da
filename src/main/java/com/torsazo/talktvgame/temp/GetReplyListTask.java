/*
 * Runs one request off the main thread and reports it to a NetConnectionListener under the method
 * name "replyList". The execute arguments must be a Context, a JSONRequest and a JSONParser, in
 * that order. The request builds the payload, NetUtil.execute sends it, and the parser turns the
 * response into the string handed to onNetEnd. onNetBegin fires first, then onNetEnd or onCancel.
 */
package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetUtil;

public class GetReplyListTask extends AsyncTask <Object, Void, String>{
    private final String TAG = "GetReplyListTask";
    private final NetConnectionListener listener;
    private final String method = "replyList";
    public GetReplyListTask(NetConnectionListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        listener.onNetBegin(method);
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(Object... params) {
        // A wrong order fails with ClassCastException, and fewer than three arguments fail with
        // ArrayIndexOutOfBoundsException.
        final Context context = (Context) params[0];
        final JSONRequest request = (JSONRequest) params[1];
        final JSONParser parser = (JSONParser) params[2];
         
        final String data = request.make();
        final String response = NetUtil.execute(context, data, null);
        // A null response skips the parser, and onNetEnd receives null.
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
        try {
            listener.onNetEnd(result, method);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        super.onPostExecute(result);
    }
    
}
