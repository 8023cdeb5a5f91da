package com.torsazo.talktvgame.entity;

/**
 * A recommended app; identifyName is its package name.
 */
public class AppData {
	public int id;
	public String name;
	public String pic;
	public String intro;
	public String identifyName;
	public String downloadUrl;
}
