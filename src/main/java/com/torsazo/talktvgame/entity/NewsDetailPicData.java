package com.torsazo.talktvgame.entity;

/**
 * A picture of a news item and its text.
 */
public class NewsDetailPicData {
	public String emDetailPicContent;
	public String emDetailPicPic;
}
