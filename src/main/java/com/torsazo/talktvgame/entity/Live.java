/*
 * A live channel: its tournament, versus line, picture and the streams that play it.
 */
package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A live channel.
 */
public class Live {
	public int liveId;
	public String tournamentName;
	public String versusInfo;
	public String pic;
	public ArrayList<NetPlayData> netPlays;
}
