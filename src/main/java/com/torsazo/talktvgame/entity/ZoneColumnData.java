/*
 * One column object with title, intro, type, picture and talk counts, and its ZonePic list.
 */
package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

public class ZoneColumnData {
	public long objectId;
	public String objectTitle;
	public String objectIntro;
	public int objectType;
	public int objectPiccount;
	public int objectTalkcount;
	public ArrayList<ZonePic> objectPic;
}
