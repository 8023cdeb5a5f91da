/*
 * Serializable state of one segment, filled while a segment download runs.
 */
package com.torsazo.offlinecachelibrary.entity;

import java.io.Serializable;

/**
 * m3u8 中的一个切片（表 downloadseginfoWHT 的一行）
 */
public class SegInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int programId;
	public int subId;
	/**
	 * downloadVideo writes the segment to index.ts.
	 */
	public int index;
	public String downloadUrl;
	/** EXTINF 的时长文本，末尾带逗号，如 "10," */
	public String timeLength;
	/** 起始时间 */
	public String singleTimeLength;
	/** 结束时间 */
	public float totalDuration;
	public int dataLength;
	/**
	 * On return from downloadVideo this holds the bytes on disk for the segment.
	 */
	public long breakPoint;
	public boolean isDownloaded;
	public boolean isDownloading;
	public String fileDir;
	public String locationFile;
	public int downFailCount;
	public int downloadCount;
}
