/*
 * Picture id and picture string pair, listed in ZoneColumnData.objectPic.
 */
package com.torsazo.talktvgame.entity;

public class ZonePic {
	public String objectpicid;
	public String objectpicpic;
}
