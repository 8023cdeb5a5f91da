/*
 * Serializable description of one skill, with display text, a list of remark strings and per-level
 * SkillLevelData entries; cost, cooldown and distance are kept as strings.
 */
package com.torsazo.talktvgame.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SkillData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String icon;
	public String name;
	public ArrayList<String> remarks;
	public String shortKey;
	public ArrayList<SkillLevelData> levels;
	public int useMode;
	public String mp;
	public String cooldown;
	public String introduction;
	public String distance;
}
