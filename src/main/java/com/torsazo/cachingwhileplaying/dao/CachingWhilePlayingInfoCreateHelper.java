package com.torsazo.cachingwhileplaying.dao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torsazo.cachingwhileplaying.download.DownloadUtils;
import com.torsazo.cachingwhileplaying.entity.CachingWhilePlayingInfo;
import com.torsazo.cachingwhileplaying.server.CachingLocalServerService;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;

import java.io.File;

/**
 * The records behind CachingWhilePlayingHelper and the local server's start and stop. A program's
 * local URL is the path of its local playlist under external storage, on the local server.
 */
public class CachingWhilePlayingInfoCreateHelper {
	public static final String LOCAL_URL_HOST = "http://localhost:" + CachingLocalServerService.SOCKET_PORT;

	private Context mContext;
	private AccessCachingWhilePlaying accessCachingWhilePlaying;
	private AccessSegInfo accessSegInfo;
	/** the program last asked about; deleteM3u8 and deleteLocalFile work on its files */
	private CachingWhilePlayingInfo info;

	public CachingWhilePlayingInfoCreateHelper(Context context) {
		mContext = context;
		accessCachingWhilePlaying = new AccessCachingWhilePlaying(context);
		accessSegInfo = new AccessSegInfo(context);
	}

	private CachingWhilePlayingInfo program(int programId, int subId, String videoSource) {
		info = new CachingWhilePlayingInfo();
		info.programId = programId;
		info.subId = subId;
		info.initUrl = videoSource;
		info.localUrl = LOCAL_URL_HOST + "/" + DownloadUtils.getRelativeDir(info) + "localgame.m3u8";
		return info;
	}

	public boolean exists(int programId, int subId, String videoSource) {
		return accessCachingWhilePlaying.isExisted(program(programId, subId, videoSource));
	}

	public void createInfo(int programId, int subId, String videoSource) {
		CachingWhilePlayingInfo data = program(programId, subId, videoSource);
		data.state = DownloadInfoState.WAITTING;
		accessCachingWhilePlaying.save(data);
	}

	/** The local URL of a program that has a record, else videoSource itself. */
	public String changeSourceToCachingWhilePlayingUrl(int programId, int subId, String videoSource) {
		CachingWhilePlayingInfo data = program(programId, subId, videoSource);
		return accessCachingWhilePlaying.isExisted(data) ? data.localUrl : videoSource;
	}

	public float getBufferedPosition(int position) {
		return accessSegInfo.getBufferedPosition(position);
	}

	public void startCachingWhilePlayingServer() {
		sendServerCommand(CachingLocalServerService.COMMAND_START);
	}

	public void stopCachingLocalServerService() {
		sendServerCommand(CachingLocalServerService.COMMAND_STOP);
	}

	private void sendServerCommand(int command) {
		Intent service = new Intent(mContext, CachingLocalServerService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("command", command);
		service.putExtra("bundle", bundle);
		mContext.startService(service);
	}

	/** Deletes the program's remote and local playlists; the next play fetches them again. */
	public void deleteM3u8() {
		String dir = DownloadUtils.getFileDir(info);
		new File(dir + "remotefile.m3u8").delete();
		new File(dir + "localgame.m3u8").delete();
	}

	/** Deletes the program's cache folder with its segments. */
	public void deleteLocalFile() {
		File dir = new File(DownloadUtils.getFileDir(info));
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
