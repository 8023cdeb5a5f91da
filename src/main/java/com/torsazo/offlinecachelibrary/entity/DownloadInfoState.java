package com.torsazo.offlinecachelibrary.entity;

/**
 * 下载任务状态
 * 
 */
public class DownloadInfoState {
	/**
	 * Plain int codes with no range check anywhere here, so each value must stay distinct.
	 */
	public static final int WAITTING = 0;// 等待下载
	public static final int DOWNLOADING = 1;// 正在下载
	public static final int DOWNLOADED = 2;// 下载完成
	public static final int PAUSE = 3;// 暂停
	public static final int ERROR = 4;// 错误
	public static final int PARSE_ERROR = 5;// 解析错误
	public static final int DOWNLOADING_KILLED = 6;// 被杀掉的下载
}
