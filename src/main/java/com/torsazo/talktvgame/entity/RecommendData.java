/*
 * Plain fields for one recommended item, plus a shared static instance named current.
 */
package com.torsazo.talktvgame.entity;

public class RecommendData {
	public static RecommendData current = new RecommendData();
	public String name;
	public String pic;
	public String topicId;
	public String url;
	public long id;
	public int type;
}
