package com.torsazo.cachingwhileplaying.entity;

import java.util.ArrayList;

/**
 * One caching-while-playing record (a row of table cachingwhileplaying) and its segments.
 */
public class CachingWhilePlayingInfo {
	public int programId;
	public int subId;
	public String programName;
	public String programPic;
	/** the source URL; parseM3u8 replaces it with the first variant of a master playlist */
	public String initUrl;
	/** the URL the player plays, on CachingLocalServerService.SOCKET_PORT */
	public String localUrl;
	/** the media playlist URL (column parsedurl) */
	public String m3u8;
	public int ism3u8Downloaded;
	public int state;
	public int progress;
	public int segCount;
	public int segStep;
	public int targetDuration;
	public ArrayList<SegInfo> segInfos;
}
