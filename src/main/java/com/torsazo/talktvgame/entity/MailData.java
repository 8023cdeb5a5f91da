package com.torsazo.talktvgame.entity;

/**
 * One entry of the private-mail list: the other user and the last message exchanged.
 */
public class MailData {
	public int userId;
	public String userName;
	public String pic;
	public String lastMsg;
	public String time;
}
