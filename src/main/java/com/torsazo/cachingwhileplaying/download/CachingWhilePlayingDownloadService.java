package com.torsazo.cachingwhileplaying.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Runs DownloadManager on the requests CachingWhilePlayingHelper sends in the "bundle" extra:
 * "action" 8 stops the pools, 9 creates them, 10 downloads from the requested segment on.
 */
public class CachingWhilePlayingDownloadService extends Service {
	public static final String ACTION_KEY = "action";
	public static final int ACTION_STOP = 8, ACTION_START = 9, ACTION_SEEK = 10;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = null == intent ? null : intent.getBundleExtra("bundle");
		int action = null == bundle ? -1 : bundle.getInt(ACTION_KEY, -1);
		switch (action) {
		case ACTION_STOP:
			DownloadManager.shutdownThreadPools();
			break;
		case ACTION_START:
			DownloadManager.creatThreadPools(this);
			break;
		case ACTION_SEEK:
			DownloadManager.seek();
			break;
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
