package com.torsazo.offlinecachelibrary.entity;

/**
 * DownloadInfo中的播放状态判断
 */
public class PlayType {
	/**
	 * 缓存完成
	 */
	public static final int CACHED = 1;
}
