package com.torsazo.talktv2.bean;

import java.io.Serializable;

/**
 * One playable video as the player and its play history know it: program id and episode id (subid),
 * the source page (url), the address played (videoPath) and the position reached (dbposition, ms).
 * It travels inside the player intent's "subList", so it is Serializable.
 */
public class NetPlayData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int subid;
	public int dbposition;
	public int playType;
	public String name;
	public String intro;
	public String videoPath;
	public String url;
	public String pic;
	public String channelName;
	public String title;
	public boolean isChecked;
}
