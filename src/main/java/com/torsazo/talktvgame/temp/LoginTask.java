package com.torsazo.talktvgame.temp;

/**
 * Logs in: params Context, LoginRequest, LoginNewParser.
 */
public class LoginTask extends JSONTask {

	public LoginTask(NetConnectionListener listener) {
		super(listener, "login");
	}
}
