package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * One stage of a hero's recommended items.
 */
public class HeroRecommendData {
	public String name;
	public String description;
	public ArrayList<EquipData> equips;
}
