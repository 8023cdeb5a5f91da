package com.torsazo.talktvgame.entity;

/**
 * A video of a news item.
 */
public class NewsDetailPlayData {
	public String emPlayName;
	public String emPlayPic;
	public String emPlayUrl;
	public String emPlayVideo;
}
