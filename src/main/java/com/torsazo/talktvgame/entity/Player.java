/*
 * A team member's profile texts, small and big pictures, a captain flag and the heroes he is good
 * at.
 */
package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A team's player.
 */
public class Player {
	public int id;
	public String name;
	public String hobby;
	public String birthday;
	public String intro;
	public String pic;
	public String bigPic;
	public String goodAt;
	public String extraInfo1;
	public String extraInfo2;
	public boolean isCaptain;
	/**
	 * Each GoodAtHero carries the hero's id, name and picture.
	 */
	public ArrayList<GoodAtHero> goodAtHeros;
}
