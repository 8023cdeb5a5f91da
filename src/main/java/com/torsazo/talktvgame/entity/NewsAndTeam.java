package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * A league's teams and the news zone of that league.
 */
public class NewsAndTeam {
	public ArrayList<Team> teams;
	public int zoneId;
}
