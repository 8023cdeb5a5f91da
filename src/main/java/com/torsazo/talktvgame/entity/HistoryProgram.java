package com.torsazo.talktvgame.entity;

/**
 * A play-history row: program and episode ids, texts, play addresses and the position reached.
 */
public class HistoryProgram {
	public String id;
	public String psId;
	public String programName;
	public String photo;
	public String programIntro;
	public String title;
	public String videoPathN;
	public String videoPathH;
	public String videoPathS;
	public long dbPosition;
}
