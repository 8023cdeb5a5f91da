/*
 * Holds one decoding library entry: CPU type, ARMv7 NEON by default, download address, download
 * state and directory.
 */
package com.torsazo.talktvgame.playertask;

import com.baidu.cyberplayer.utils.VersionManager;

/**
 * 解码转码库的数据对象
 * 
 * 
 */
public class CpuData {

	public VersionManager.CPU_TYPE mType = VersionManager.CPU_TYPE.ARMV7_NEON;// cpu类型
	public String downloadUrl;// 下载地址
	public boolean downloaded;// 是否下载完
	public int fileDir;// 文件所在目录
}
