/*
 * Mutable record of one cache task. The fields up to progress mirror the download table columns
 * that AccessDownload writes. segStep, segCount, breakPoint, initUrl and the init-m3u8 fields are
 * the resume state that DownloadUtils keeps in the task's properties file.
 */
package com.torsazo.offlinecachelibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条缓存任务（表 download 的一行），随广播以 "loadinfo" 传递
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 地址类型：m3u8、flv、mp4，需网页解析的为 TYPE_UNKNOW，无法缓存的为 TYPE_INVALID */
	public enum UrlType {
		TYPE_M3U8, TYPE_FLV, TYPE_MP4, TYPE_UNKNOW, TYPE_INVALID
	}

	public int programId;
	public int subProgramId;
	public String programName;
	public String programPic;
	public String initUrl;
	/** 完成后的播放地址 */
	public String fileLocation;
	public String fileName;
	/** DownloadInfoState */
	public int state;
	public int progress;
	public int speed;
	/** 缓存中心编辑时的选中状态：1 选中，0 未选中 */
	public int pendingState;

	public int segStep;
	public int segCount;
	/**
	 * downloadMp4Data sets this to the bytes on disk for game.flv, narrowed to int.
	 */
	public int breakPoint;
	public int targetDuration;
	public boolean isDownloadedInitM3u8;
	public long initUrlDownloadTime;
	public ArrayList<SegInfo> segInfos;
}
