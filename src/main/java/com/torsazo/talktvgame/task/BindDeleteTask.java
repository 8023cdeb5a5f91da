package com.torsazo.talktvgame.task;

import com.torsazo.talktvgame.temp.JSONTask;
import com.torsazo.talktvgame.temp.NetConnectionListener;

/**
 * Unbinds the Weibo account: params Context, BindDeleteRequest, ResultParser.
 */
public class BindDeleteTask extends JSONTask {

	public BindDeleteTask(NetConnectionListener listener) {
		super(listener, "bindDelete");
	}
}
