package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * An item shop (NPC) with its items.
 */
public class EquipShopData {
	public String name;
	public String icon;
	public ArrayList<EquipData> equips;
}
