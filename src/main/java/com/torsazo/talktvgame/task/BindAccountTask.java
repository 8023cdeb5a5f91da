package com.torsazo.talktvgame.task;

import com.torsazo.talktvgame.temp.JSONTask;
import com.torsazo.talktvgame.temp.NetConnectionListener;

/**
 * Binds a Weibo account: params Context, BindAddRequest, BindAddParser (or BindUserParser).
 */
public class BindAccountTask extends JSONTask {

	public BindAccountTask(NetConnectionListener listener) {
		super(listener, "bindUser");
	}
}
