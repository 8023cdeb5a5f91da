package com.torsazo.talktvgame.entity;

/**
 * A prize won in a shake event; winId names the win, prizeId the goods.
 */
public class Prize {
	public int prizeId;
	public int winId;
	public String name;
	public String pic;
	public String bigPic;
	public boolean hasInputInfo;
}
