/*
 * Static helpers for one cache task, each working under the task folder programId_subProgramId on
 * external storage. getUrlType sorts an address by its extension. downInitData fetches the
 * playlist, downloadMp4Data fetches a single file, and downloadVideo fetches one segment. The two
 * fetchers share download, which resumes from the file's current length with a Range header.
 * download polls DownloadManager's static flags after each buffer and reports speed and progress
 * through handlers at most every 500 ms. readLocalInfoData and updateDownloadInfoFile keep resume
 * state in a properties file and must use the same keys, and createLocalM3U8File writes a playlist
 * pointing at the downloaded segments.
 */
package com.torsazo.offlinelibrary.core;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinecachelibrary.entity.SegInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 缓存文件工具：任务目录、任务状态文件、HTTP 下载（支持断点）、本地 m3u8
 */
public class DownloadUtils {
	private static final String TAG = "DownloadUtils";
	/** 外部存储根目录下的缓存目录 */
	public static String sdCardfileDir = AccessDownload.CACHE_FOLDER;
	/** 任务状态文件名 */
	private static final String INFO_FILE = "downloadinfo.properties";
	/**
	 * Connect and read timeouts in milliseconds, applied by open.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * Copy buffer size in bytes.
	 */
	private static final int BUFFER = 8192;
	/** 进度、速度消息的最小间隔 */
	private static final long REPORT_INTERVAL = 500;

	public static DownloadInfo.UrlType getUrlType(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return DownloadInfo.UrlType.TYPE_INVALID;
		}
		String path = url;
		int query = path.indexOf('?');
		if (query != -1) {
			path = path.substring(0, query);
		}
		path = path.toLowerCase();
		if (path.endsWith(".m3u8")) {
			return DownloadInfo.UrlType.TYPE_M3U8;
		} else if (path.endsWith(".flv")) {
			return DownloadInfo.UrlType.TYPE_FLV;
		} else if (path.endsWith(".mp4")) {
			return DownloadInfo.UrlType.TYPE_MP4;
		}
		return DownloadInfo.UrlType.TYPE_UNKNOW;
	}

	/** 任务文件夹（相对外部存储）sdCardfileDir/programId_subProgramId，如 12 和 3 得 12_3，不与 1 和 23 的 1_23 相混 */
	public static String getTaskFolder(DownloadInfo info) {
		return sdCardfileDir + File.separator + info.programId + "_" + info.subProgramId;
	}

	/** 任务目录 &lt;外部存储&gt;/getTaskFolder/，以分隔符结尾 */
	public static String getFileDir(DownloadInfo info) {
		// Creates the folder when it is missing, so even reading paths through this has that side
		// effect; the returned path ends with a separator.
		File dir = new File(Environment.getExternalStorageDirectory(), getTaskFolder(info));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** 读取任务状态文件（没有则不变） */
	public static void readLocalInfoData(DownloadInfo info) {
		// When there is no file, info is left untouched.
		File file = new File(getFileDir(info), INFO_FILE);
		if (!file.exists()) {
			return;
		}
		Properties p = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			p.load(in);
			// Missing keys fall back to false or 0; a parse error stops reading, leaving the
			// fields set before it.
			info.isDownloadedInitM3u8 = Boolean.parseBoolean(p.getProperty("isDownloadedInitM3u8", "false"));
			info.initUrlDownloadTime = Long.parseLong(p.getProperty("initUrlDownloadTime", "0"));
			info.segStep = Integer.parseInt(p.getProperty("segStep", "0"));
			info.segCount = Integer.parseInt(p.getProperty("segCount", "0"));
			info.breakPoint = Integer.parseInt(p.getProperty("breakPoint", "0"));
			// initUrl is replaced only when the file holds one, so a task without a saved address
			// keeps its own.
			if (p.getProperty("initUrl") != null) {
				info.initUrl = p.getProperty("initUrl");
			}
		} catch (Exception e) {
			Log.e(TAG, "readLocalInfoData", e);
		} finally {
			close(in);
		}
	}

	/** 写任务状态文件 */
	public static void updateDownloadInfoFile(DownloadInfo info) {
		Properties p = new Properties();
		p.setProperty("isDownloadedInitM3u8", String.valueOf(info.isDownloadedInitM3u8));
		p.setProperty("initUrlDownloadTime", String.valueOf(info.initUrlDownloadTime));
		p.setProperty("segStep", String.valueOf(info.segStep));
		p.setProperty("segCount", String.valueOf(info.segCount));
		p.setProperty("breakPoint", String.valueOf(info.breakPoint));
		if (info.initUrl != null) {
			p.setProperty("initUrl", info.initUrl);
		}
		FileOutputStream out = null;
		try {
			// Rewrites the whole file each time, so every key is written on every call.
			out = new FileOutputStream(new File(getFileDir(info), INFO_FILE));
			p.store(out, null);
		} catch (IOException e) {
			Log.e(TAG, "updateDownloadInfoFile", e);
		} finally {
			close(out);
		}
	}

	/** 下载 initUrl 到任务目录的 game.m3u8 */
	public static boolean downInitData(DownloadInfo info) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Offset 0 means no Range header: the playlist is fetched whole every time.
			conn = open(info.initUrl, 0);
			// Any status other than 200 fails without creating game.m3u8.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(new File(getFileDir(info), "game.m3u8"));
			byte[] buffer = new byte[BUFFER];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "downInitData " + info.initUrl, e);
			return false;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 下载单个 mp4/flv 文件到 game.flv，从已有长度处续传 */
	public static int downloadMp4Data(DownloadInfo info, Handler handler) {
		// Both mp4 and flv sources are saved under the single name game.flv.
		File file = new File(getFileDir(info), "game.flv");
		long[] done = new long[1];
		long[] total = new long[1];
		int flag = download(info.initUrl, file, done, total, handler, DownloadManager.DOWNLOAD_MP4_PROGRESS, false);
		// After the call this holds the bytes on disk, whether the download finished or stopped.
		info.breakPoint = (int) done[0];
		return flag;
	}

	/** 下载一个切片到 fileDir/index.ts，从断点续传 */
	public static int downloadVideo(String fileDir, SegInfo seg, DownloadManager.InfoHandler infoHandler) {
		// The segment file name comes from seg.index, which createLocalM3U8File expects to match
		// the segment's list position.
		File file = new File(fileDir, seg.index + ".ts");
		long[] done = new long[]{seg.breakPoint};
		long[] total = new long[1];
		int flag = download(seg.downloadUrl, file, done, total, DownloadManager.downloadHandler, DownloadManager.DOWNLOAD_PROGRESS, true);
		seg.breakPoint = done[0];
		// total is -1 when the server gave no length; at success it equals the bytes received.
		seg.dataLength = (int) total[0];
		return flag;
	}

	/**
	 * 续传下载：已有文件长度即断点；done 返回已下载字节，total 返回总长度。
	 * 暂停、删除、停止时返回对应的 DownloadManager 状态（endCircle 只结束切片下载）
	 */
	private static int download(String url, File file, long[] done, long[] total, Handler handler, int progressWhat,
			boolean segment) {
		// A stop requested before starting returns at once, with done set to the bytes already on
		// disk.
		int stopFlag = stopFlag(segment);
		if (stopFlag != 0) {
			done[0] = file.length();
			return stopFlag;
		}
		// The existing file length is the resume point, so a partly written file continues where
		// it ended.
		long start = file.exists() ? file.length() : 0;
		done[0] = start;
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			conn = open(url, start);
			int code = conn.getResponseCode();
			// A 416 with a non-zero offset is taken as already complete: total is set to the file
			// length and the call succeeds.
			if (code == 416 && start > 0) {
				// 断点已在文件末尾
				total[0] = start;
				return DownloadManager.DOWNLOAD_SEG_OK;
			}
			// A 200 means the server ignored the Range header, so the download restarts from 0 and
			// setLength below truncates the old bytes.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				return DownloadManager.DOWNLOAD_SEG_FAIL;
			}
			long length = conn.getContentLength();
			// With start 1000 and Content-Length 4000 the total is 5000; an unknown length gives
			// -1, which skips the short-read check below.
			total[0] = length < 0 ? -1 : start + length;
			in = conn.getInputStream();
			out = new RandomAccessFile(file, "rw");
			// Trims anything past the resume point before writing, so stale bytes cannot remain
			// after the new data.
			out.setLength(start);
			out.seek(start);
			done[0] = start;
			byte[] buffer = new byte[BUFFER];
			long lastReport = System.currentTimeMillis();
			long bytesSinceReport = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done[0] += len;
				bytesSinceReport += len;
				// Checked after every buffer, so pause, delete or stop takes effect within one
				// read.
				stopFlag = stopFlag(segment);
				if (stopFlag != 0) {
					return stopFlag;
				}
				long now = System.currentTimeMillis();
				if (now - lastReport >= REPORT_INTERVAL) {
					// The interval is at least 500 ms, so there is no division by zero; 65536
					// bytes over 500 ms gives 131072 bytes per second.
					DownloadManager.lastDownloadSpeed = bytesSinceReport * 1000 / (now - lastReport);
					DownloadManager.downloadHandler.sendEmptyMessage(DownloadManager.DOWNLOAD_SPEED);
					report(handler, progressWhat, done[0], total[0]);
					lastReport = now;
					bytesSinceReport = 0;
				}
			}
			// A stream that ended before the announced length counts as a failure; the bytes on
			// disk stay for the next resume.
			if (total[0] > 0 && done[0] < total[0]) {
				return DownloadManager.DOWNLOAD_SEG_FAIL;
			}
			// Total becomes the bytes actually received, so the final progress report shows it as
			// complete.
			total[0] = done[0];
			report(handler, progressWhat, done[0], total[0]);
			return DownloadManager.DOWNLOAD_SEG_OK;
		} catch (IOException e) {
			Log.e(TAG, "download " + url + ": " + e);
			// An I/O error caused by interrupting the thread is reported as a stop rather than a
			// failure.
			if (Thread.currentThread().isInterrupted()) {
				return DownloadManager.DOWNLOAD_SEG_STOP;
			}
			return DownloadManager.DOWNLOAD_SEG_FAIL;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Delete is checked first, then pause, then stop; endCircle stops segment downloads only,
	 * while an interrupted thread stops either kind.
	 */
	private static int stopFlag(boolean segment) {
		if (DownloadManager.download_delete) {
			return DownloadManager.DOWNLOAD_DELETE;
		}
		if (DownloadManager.download_pause) {
			return DownloadManager.DOWNLOAD_SEG_PAUSE;
		}
		if ((segment && DownloadManager.endCircle) || Thread.currentThread().isInterrupted()) {
			return DownloadManager.DOWNLOAD_SEG_STOP;
		}
		return 0;
	}

	private static void report(Handler handler, int what, long done, long total) {
		// 单切片进度只在已知长度时发送（-1 表示按整片计）
		if (what == DownloadManager.DOWNLOAD_PROGRESS && total <= 0) {
			return;
		}
		// Byte counts go out as int message arguments.
		Message message = handler.obtainMessage(what, (int) done, (int) total);
		handler.sendMessage(message);
	}

	/** 生成本地播放列表 localgame.m3u8，指向已下载的切片 */
	public static void createLocalM3U8File(DownloadInfo info) {
		ArrayList<SegInfo> segs = info.segInfos;
		StringBuilder sb = new StringBuilder("#EXTM3U\n");
		// A target duration of 0 or less leaves out the #EXT-X-TARGETDURATION tag.
		if (info.targetDuration > 0) {
			sb.append("#EXT-X-TARGETDURATION:").append(info.targetDuration).append('\n');
		}
		// timeLength already ends with a comma, so a value of "10," gives the line "#EXTINF:10,";
		// segment i is listed as i.ts.
		for (int i = 0; segs != null && i < segs.size(); i++) {
			sb.append("#EXTINF:").append(segs.get(i).timeLength).append('\n');
			sb.append(i).append(".ts\n");
		}
		// The end tag marks the playlist as complete, which a player reads as a finished video
		// rather than a live stream.
		sb.append("#EXT-X-ENDLIST\n");
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(getFileDir(info), "localgame.m3u8"));
			writer.write(sb.toString());
		} catch (IOException e) {
			Log.e(TAG, "createLocalM3U8File", e);
		} finally {
			close(writer);
		}
	}

	/**
	 * The Range header is added only for a non-zero offset, asking for everything from that byte
	 * to the end.
	 */
	private static HttpURLConnection open(String url, long start) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		return conn;
	}

	/**
	 * Null is skipped and errors raised while closing are ignored.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
