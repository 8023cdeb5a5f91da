package com.torsazo.cachingwhileplaying.server;

import android.content.Context;
import android.util.Log;

import com.torsazo.cachingwhileplaying.dao.AccessCachingWhilePlaying;
import com.torsazo.cachingwhileplaying.dao.AccessSegInfo;
import com.torsazo.cachingwhileplaying.dao.CachingWhilePlayingInfoCreateHelper;
import com.torsazo.cachingwhileplaying.download.DownloadManager;
import com.torsazo.cachingwhileplaying.download.DownloadUtils;
import com.torsazo.cachingwhileplaying.download.FileParserUtils;
import com.torsazo.cachingwhileplaying.entity.CachingWhilePlayingInfo;
import com.torsazo.cachingwhileplaying.entity.SegInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Serves files under wwwroot. A request for the local URL of a caching-while-playing record
 * gets a playlist of that program's segments, each one a file in the program's cache folder;
 * a request for one of them makes it curReqSegIndex and waits until it is downloaded.
 */
public class CachingWhilePlayingServer extends CachingWhilePlayingNanoHTTPD {
	private static final String TAG = "CachingWhilePlayingServer";
	private static final String MIME_M3U8 = "application/vnd.apple.mpegurl";
	private static final String MIME_TS = "video/mp2t";
	private static final long SEG_WAIT_MS = 20000;

	private final File rootDir;
	private final boolean quiet;
	private final Context context;
	/** the playlist whose segments are in segsInfo */
	private String preparedUri;

	public CachingWhilePlayingServer(String host, int port, File wwwroot, boolean quiet, Context ctx) {
		super(host, port);
		this.rootDir = wwwroot;
		this.quiet = quiet;
		this.context = ctx.getApplicationContext();
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		if (!quiet) {
			Log.d(TAG, session.getMethod() + " '" + uri + "'");
		}
		File file = new File(rootDir, uri);
		try {
			if (!file.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator)) {
				return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
			}
		} catch (IOException e) {
			return new Response(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
		String mime = MIME_TS;
		if (uri.endsWith(".m3u8")) {
			mime = MIME_M3U8;
			synchronized (this) {
				if (segsInfo.isEmpty() || !uri.equals(preparedUri)) {
					prepare(uri, file);
				}
			}
		} else {
			waitForSeg(file);
		}
		if (!file.isFile()) {
			return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
		}
		try {
			return new Response(Response.Status.OK, mime, new FileInputStream(file));
		} catch (IOException e) {
			return new Response(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}

	/** A segment of the playing playlist becomes curReqSegIndex; waits until it is cached. */
	private void waitForSeg(File file) {
		for (SegInfo seg : segsInfo.values()) {
			if (file.equals(new File(seg.locationFile))) {
				curReqSegIndex = seg.index;
				long end = System.currentTimeMillis() + SEG_WAIT_MS;
				while (!file.isFile() && System.currentTimeMillis() < end) {
					DownloadManager.seek();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				return;
			}
		}
	}

	/**
	 * For the record whose localurl is this uri: fetches its playlist once (kept as
	 * remotefile.m3u8; a master playlist is followed to its first variant), stores its segments
	 * in table cacheseginfo and segsInfo (the ones in the cache as downloaded), writes the local
	 * playlist of them to file, and starts downloading.
	 */
	private void prepare(String uri, File file) {
		CachingWhilePlayingInfo query = new CachingWhilePlayingInfo();
		query.localUrl = CachingWhilePlayingInfoCreateHelper.LOCAL_URL_HOST + uri;
		AccessCachingWhilePlaying accessCachingWhilePlaying = new AccessCachingWhilePlaying(context);
		CachingWhilePlayingInfo info = accessCachingWhilePlaying.queryCachingWhilePlayingInfo(query);
		if (null == info.localUrl) {
			return;
		}
		String dir = DownloadUtils.getFileDir(info);
		File remote = new File(dir + "remotefile.m3u8");
		try {
			if (info.ism3u8Downloaded == 0 || !remote.isFile()) {
				DownloadUtils.download(info.initUrl, remote);
				if (FileParserUtils.parseM3u8(info)) {
					DownloadUtils.download(info.initUrl, remote);
				}
				info.m3u8 = info.initUrl;
				info.ism3u8Downloaded = 1;
			}
		} catch (IOException e) {
			Log.e(TAG, "playlist " + info.initUrl + ": " + e);
			return;
		}
		FileParserUtils.parseM3u8Segs(info);
		StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + info.targetDuration
				+ "\n#EXT-X-MEDIA-SEQUENCE:0\n");
		for (int i = 0; i < info.segInfos.size(); i++) {
			SegInfo seg = info.segInfos.get(i);
			seg.programId = info.programId;
			seg.subId = info.subId;
			seg.fileDir = dir;
			seg.locationFile = dir + i + ".ts";
			seg.isDownloaded = new File(seg.locationFile).isFile();
			playlist.append("#EXTINF:").append(seg.timeLength).append('\n').append(i).append(".ts\n");
		}
		playlist.append("#EXT-X-ENDLIST\n");
		try {
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(playlist.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "local playlist: " + e);
			return;
		}
		AccessSegInfo accessSegInfo = new AccessSegInfo(context);
		accessSegInfo.dropTable();
		accessSegInfo.bulkSave(info);
		segsInfo.clear();
		accessSegInfo.setSegsInfoMap();
		info.segCount = totalSegCount;
		info.progress = totalSegCount == 0 ? 0 : DownloadManager.downloadSegCount * 100 / totalSegCount;
		info.state = info.progress == 100 ? DownloadInfoState.DOWNLOADED : DownloadInfoState.DOWNLOADING;
		accessCachingWhilePlaying.updateDownloadInfoStateAndProgress(info);
		DownloadManager.currentInfo = info;
		preparedUri = uri;
		DownloadManager.seek();
	}
}
