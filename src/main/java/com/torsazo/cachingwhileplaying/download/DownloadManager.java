package com.torsazo.cachingwhileplaying.download;

import android.content.Context;
import android.util.Log;

import com.torsazo.cachingwhileplaying.dao.AccessCachingWhilePlaying;
import com.torsazo.cachingwhileplaying.dao.AccessSegInfo;
import com.torsazo.cachingwhileplaying.entity.CachingWhilePlayingInfo;
import com.torsazo.cachingwhileplaying.entity.SegInfo;
import com.torsazo.cachingwhileplaying.server.CachingWhilePlayingNanoHTTPD;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the segments of CachingWhilePlayingNanoHTTPD.segsInfo into the cache, one after the
 * other, always taking the first one not cached from curReqSegIndex (the segment the player
 * asked for last) on. A run ends at the end of the playlist or on a failed segment; the next
 * seek starts another.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	/** cached segments of the current playlist; set by AccessSegInfo.setSegsInfoMap */
	public static int downloadSegCount = 0;
	/** the record whose segments are in segsInfo; set by the server */
	public static CachingWhilePlayingInfo currentInfo;
	private static Context context;
	private static ExecutorService downloadPools;
	private static boolean downloading = false;
	/** raised by shutdownThreadPools, so a run of stopped pools takes no further segment */
	private static int generation = 0;

	/** action 9 */
	public static synchronized void creatThreadPools(Context ctx) {
		context = ctx.getApplicationContext();
		if (downloadPools == null) {
			downloadPools = Executors.newSingleThreadExecutor();
		}
	}

	/** action 8 */
	public static synchronized void shutdownThreadPools() {
		if (downloadPools != null) {
			downloadPools.shutdownNow();
			downloadPools = null;
		}
		generation++;
		downloading = false;
	}

	/** action 10, and the server when a requested segment is not cached; nothing while stopped */
	public static synchronized void seek() {
		if (downloadPools == null || downloading) {
			return;
		}
		downloading = true;
		final int gen = generation;
		downloadPools.execute(new Runnable() {
			@Override
			public void run() {
				SegInfo seg;
				while ((seg = nextSeg(gen)) != null) {
					try {
						seg.isDownloading = true;
						seg.dataLength = DownloadUtils.download(seg.downloadUrl, new File(seg.locationFile));
						seg.isDownloaded = true;
					} catch (IOException e) {
						Log.e(TAG, "segment " + seg.index + ": " + e);
						endRun(gen);
						return;
					} finally {
						seg.isDownloading = false;
					}
					saved(seg);
				}
			}
		});
	}

	private static synchronized SegInfo nextSeg(int gen) {
		if (gen != generation) {
			return null;
		}
		for (int i = CachingWhilePlayingNanoHTTPD.curReqSegIndex; i < CachingWhilePlayingNanoHTTPD.totalSegCount; i++) {
			SegInfo seg = CachingWhilePlayingNanoHTTPD.segsInfo.get(i);
			if (seg != null && !seg.isDownloaded) {
				return seg;
			}
		}
		downloading = false;
		return null;
	}

	private static synchronized void endRun(int gen) {
		if (gen == generation) {
			downloading = false;
		}
	}

	/** Stores the segment and the record's progress, unless a new playlist replaced it meanwhile. */
	private static synchronized void saved(SegInfo seg) {
		if (CachingWhilePlayingNanoHTTPD.segsInfo.get(seg.index) != seg || context == null) {
			return;
		}
		downloadSegCount++;
		new AccessSegInfo(context).updateSegInfo(seg);
		if (currentInfo != null) {
			currentInfo.segStep = seg.index;
			currentInfo.progress = downloadSegCount * 100 / CachingWhilePlayingNanoHTTPD.totalSegCount;
			if (downloadSegCount == CachingWhilePlayingNanoHTTPD.totalSegCount) {
				currentInfo.state = DownloadInfoState.DOWNLOADED;
			}
			new AccessCachingWhilePlaying(context).updateDownloadInfoStateAndProgress(currentInfo);
		}
	}
}
