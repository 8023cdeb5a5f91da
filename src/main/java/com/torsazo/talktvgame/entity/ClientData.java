package com.torsazo.talktvgame.entity;

/**
 * A third-party account bound to the user; type 1 is Sina Weibo.
 */
public class ClientData {
	public String token;
	public int type;
}
