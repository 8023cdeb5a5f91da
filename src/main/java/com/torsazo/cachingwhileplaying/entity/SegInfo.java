package com.torsazo.cachingwhileplaying.entity;

/**
 * One segment of a playlist (a row of table cacheseginfo).
 */
public class SegInfo {
	public int programId;
	public int subId;
	public int index;
	public String downloadUrl;
	/** EXTINF length with its trailing comma, e.g. "10.0," */
	public String timeLength;
	/** start time */
	public String singleTimeLength;
	/** end time */
	public float totalDuration;
	public int dataLength;
	public int breakPoint;
	public boolean isDownloaded;
	public boolean isDownloading;
	public String fileDir;
	public String locationFile;
	public String m3u8Url;
}
