package com.torsazo.talktvgame.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A program (a show with episodes) as lists, search and the program page fill it.
 */
public class ProgramData {
	public long programId;
	public String name;
	public String pic;
	public int pType;
	public int pcount;
	public long topicId;
	public String shortIntro;
	public String updateName;
	public double doubanPoint;
	public String picV;
	public String picH;
	public boolean isChased;
	public ArrayList<ProgramVideoData> videoData;
	public List<CommentData> comments;
}
