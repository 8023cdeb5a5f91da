package com.torsazo.talktvgame.entity;

/**
 * A league (match) entry.
 */
public class League {
	public int id;
	public String name;
	public String intro;
	public String pic;
	public boolean canJoin;
}
