/*
 * Plain data holder for one play-while-caching record and its segments, with public fields and no
 * behaviour.
 */
package com.torsazo.offlinecachelibrary.entity;

import java.util.ArrayList;

/**
 * 边下边播的一条记录（表 downloadWHT 的一行）及其切片
 */
public class CachingWhilePlayingInfo {
	public int programId;
	public int subId;
	public String programName;
	public String programPic;
	public String initUrl;
	public String localUrl;
	public String m3u8;
	public int ism3u8Downloaded;
	public int state;
	public int progress;
	public int segCount;
	public int segStep;
	public ArrayList<SegInfo> segInfos;
}
