package com.torsazo.talktvgame.entity;

/**
 * A hot search keyword.
 */
public class KeyWordData {
	public String name;
}
