package com.torsazo.talktvgame.entity;

/**
 * A favourite ("chased") program; isChecked is the list's selection flag.
 */
public class ChaseData {
	public long id;
	public long topicId;
	public long programId;
	public String programPic;
	public String programName;
	public String latestSubName;
	public int isOver;
	public boolean isChecked;
}
