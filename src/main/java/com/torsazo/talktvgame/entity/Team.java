/*
 * Plain team record that nests further Team objects in versusTeams and Player objects in players,
 * plus follow counts and flags.
 */
package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

public class Team {
	public int id;
	public String pic;
	public String name;
	public String intro;
	public ArrayList<Team> versusTeams;
	public ArrayList<Player> players;
	public boolean win;
	public int followings;
	public boolean followed;
	public String picList;
}
