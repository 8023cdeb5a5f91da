package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A hero shop (attribute group) with its heroes.
 */
public class HerosAttributeData {
	public int id;
	public String name;
	public String icon;
	public ArrayList<HeroData> program;
}
