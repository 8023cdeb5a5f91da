/*
 * Plain holder for a shake entry's display fields, two permission flags, its prize and a win flag.
 */
package com.torsazo.talktvgame.entity;

public class Shake {
	public int id;
	public String name;
	public String intro;
	public String pic;
	public boolean canShake;
	public boolean canJoin;
	public Prize prize;
	public boolean isWin;// false表示未中奖,true表示奖中奖
}
