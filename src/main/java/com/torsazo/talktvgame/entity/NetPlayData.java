package com.torsazo.talktvgame.entity;

/**
 * What the player needs to play one video: addresses in three qualities, titles and ids. playType 1 is
 * live, 2 on demand.
 */
public class NetPlayData {
	public String name;
	public String pic;
	public String url;
	public String videoPathN;
	public String videoPathH;
	public String videoPathS;
	public String title;
	public String channelName;
	public int playType;
	public long programId;
	public long subProgramId;
}
