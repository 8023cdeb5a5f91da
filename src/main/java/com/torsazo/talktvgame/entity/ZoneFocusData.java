/*
 * One focus entry: picture, name, type and an object id.
 */
package com.torsazo.talktvgame.entity;

public class ZoneFocusData {
	public String focuspic;
	public String focusName;
	public int focustype;
	public long focusObjectId;
}
