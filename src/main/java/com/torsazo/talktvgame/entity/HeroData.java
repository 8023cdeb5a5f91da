/*
 * A plain data holder for one hero. Numeric stats such as strength, hp and attackSpeed are kept as
 * strings, and four lists hold its skills, its skill-point icons, its recommended item stages and
 * the videos that play it.
 */
package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A hero: attributes, skills, recommended skill points and items, and videos.
 */
public class HeroData {
	public int id;
	public int mainType;
	public String name;
	public String picIcon;
	public String strength;
	public String agility;
	public String intelligence;
	public String hp;
	public String mp;
	public String armor;
	public String attackValue;
	public String attackSpeed;
	public String attackArea;
	public String moveSpeed;
	public String introduction;
	public long topicId;
	public ArrayList<SkillData> skills;
	public ArrayList<String> pointIcons;
	public ArrayList<HeroRecommendData> recommendDatas;
	/**
	 * Each video is a NetPlayData, so the player can open it like any other stream.
	 */
	public ArrayList<NetPlayData> videos;
}
