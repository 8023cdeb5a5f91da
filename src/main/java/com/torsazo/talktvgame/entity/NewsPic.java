package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A news item's detail: its videos and its pictures with their texts.
 */
public class NewsPic {
	public String emDetailname;
	public String emDetailTime;
	public long emDetailTopicId;
	public long emDetailObjectId;
	public long emDetailProgramId;
	public int emDetailTalkCount;
	public ArrayList<NewsDetailPlayData> emDetaiPlayList;
	public ArrayList<NewsDetailPicData> emDetailPicList;
}
