package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A column of the home page or a column page, with its programs. identifyName, downloadUrl and appName
 * describe the app a column of that type offers.
 */
public class ColumnData {
	public int id;
	public String name;
	public String identifyName;
	public String downloadUrl;
	public String appName;
	public int picType;
	public int type;
	public ArrayList<ProgramData> program;
}
