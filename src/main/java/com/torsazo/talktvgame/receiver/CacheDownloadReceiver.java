/*
 * Turns download broadcasts from the offline cache into calls on the in-progress and finished
 * cache fragments given at construction. An action matches only when it equals the client string
 * followed by a fixed suffix. Progress, error, parse-error and retry actions reach only the
 * in-progress fragment, completion reaches both, and pause does nothing. A fragment that is null
 * or detached is skipped.
 */
package com.torsazo.talktvgame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsazo.offlinecache.fragment.CachedFragment;
import com.torsazo.offlinecache.fragment.CachingFragment;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;

//用缓存中心注册广播，改变自身界面
public class CacheDownloadReceiver extends BroadcastReceiver {

	/**
	 * Both fragment references may be null; each branch checks for null before use.
	 */
	private CachedFragment cachedFragment;
	private CachingFragment cachingFragment;
	private String client;

	/**
	 * The client string is put in front of every action suffix, so with client "tv" only an action
	 * such as "tvcom.torsazo.offlinecache.complete" is handled.
	 */
	public CacheDownloadReceiver(CachingFragment cachingFragment, CachedFragment cachedFragment, String client) {
		this.cachedFragment = cachedFragment;
		this.cachingFragment = cachingFragment;
		this.client = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//下载过程中
		if (intent.getAction().equals(client+"com.torsazo.offlinecache.progressrefresh")) {
			DownloadInfo loadInfo = new DownloadInfo();
			int progress = intent.getIntExtra("progress", 0);
			loadInfo.progress = progress;
			// Progress comes in its own int extra, which is 0 when absent, and is copied onto the
			// deserialized entity before the refresh. An intent without "loadinfo" is dropped.
			DownloadInfo info = (DownloadInfo)intent.getSerializableExtra("loadinfo");
			if(info != null){
				info.progress = progress;
				if (cachingFragment != null && !cachingFragment.isDetached()) {
					cachingFragment.onRefresh(info);
				}
			}
		}
		//下载完成
		else if (intent.getAction().equals(client+"com.torsazo.offlinecache.complete")) {
			DownloadInfo loadInfo = (DownloadInfo)intent.getSerializableExtra("loadinfo");
			
			// Completion is the only action passed to both fragments, and each gets the same
			// deserialized entity.
			if (cachingFragment != null && !cachingFragment.isDetached()) {
				cachingFragment.onComplete(loadInfo);
			}
			if (cachedFragment != null && !cachedFragment.isDetached()) {
				cachedFragment.onComplete(loadInfo);
			}
		}
		//下载异常
		else if (intent.getAction().equals(client+"com.torsazo.offlinecache.error")) {
			DownloadInfo loadInfo = (DownloadInfo)intent.getSerializableExtra("loadinfo");
			if (cachingFragment != null && !cachingFragment.isDetached()) {
				cachingFragment.onError(loadInfo);
			}
		} else if (intent.getAction().equals(client+"com.torsazo.offlinecache.pause")) {
			//暂停时不做处理
		}else if(intent.getAction().equals(client+"com.torsazo.offlinecache.parseError")){
			if (cachingFragment != null && !cachingFragment.isDetached()) {
				// A parse error has no entity, so onError gets null. Retry below likewise calls
				// onRefresh with null.
				cachingFragment.onError(null);
			}
		}else if(intent.getAction().equals(client+"com.torsazo.offlinecache.errorRetury")){
			//下载失败重试
			if (cachingFragment != null && !cachingFragment.isDetached()) {
				cachingFragment.onRefresh(null);
			}
		}
	}

}
