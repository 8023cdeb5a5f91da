package com.torsazo.talktvgame.task;

import android.os.AsyncTask;

import com.torsazo.talktvgame.net.NetConnectionListener;

/**
 * A server call that fills T. Subclasses build the request, parse the reply into T and return from
 * doInBackground one code: 0 no request built, 1 reply not parsed, 2 done, 3 no reply, 4 the server's
 * message, kept in errMsg.
 */
public abstract class BaseTask<T> extends AsyncTask<Object, Integer, Integer> {

	private final NetConnectionListener listener;
	protected String method;
	private final boolean isLoadMore;
	protected String errMsg;

	public BaseTask(NetConnectionListener listener, String method) {
		this(listener, method, false);
	}

	public BaseTask(NetConnectionListener listener, String method, boolean isLoadMore) {
		this.listener = listener;
		this.method = method;
		this.isLoadMore = isLoadMore;
	}

	/**
	 * The request body, or null when it cannot be built.
	 */
	public abstract String generateRequest(Object... params);

	/**
	 * Fills data from the reply json; null on success, else an error text.
	 */
	public abstract String parse(T data, String json);

	/**
	 * Runs the task on the parallel executor, so several tasks of a screen run at once.
	 */
	public AsyncTask<Object, Integer, Integer> executeParallel(Object... params) {
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@Override
	protected void onPreExecute() {
		listener.onNetBegin(method, isLoadMore);
	}

	@Override
	protected void onPostExecute(Integer code) {
		listener.onNetEnd(code, errMsg, method, isLoadMore);
	}

	@Override
	protected void onCancelled() {
		listener.onCancel(method, isLoadMore);
	}
}
