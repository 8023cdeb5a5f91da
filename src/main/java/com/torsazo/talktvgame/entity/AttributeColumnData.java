package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A sub-column of an attribute column page, with its programs.
 */
public class AttributeColumnData {
	public int attributeColumnId;
	public String name;
	public String pic;
	public ArrayList<ProgramData> program;
}
