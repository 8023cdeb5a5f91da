package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * An item with its skills, the items it is built from and the items it builds into.
 */
public class EquipData {
	public int id;
	public String icon;
	public String name;
	public String money;
	public String introduction;
	public String remark;
	public ArrayList<SkillData> skills;
	public ArrayList<EquipData> needEquips;
	public ArrayList<EquipData> upEquips;
}
