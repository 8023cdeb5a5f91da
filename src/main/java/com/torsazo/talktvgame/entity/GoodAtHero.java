package com.torsazo.talktvgame.entity;

/**
 * A hero a player is good at.
 */
public class GoodAtHero {
	public int id;
	public String name;
	public String pic;
}
