/*
 * Runs one offline download at a time, either a single MP4 file or a segmented M3U8 playlist, and
 * reports progress, pause, error and completion as broadcasts whose action carries
 * DownloadService.client and an underscore as a prefix. For a playlist, downloadM3u8File fetches
 * it on a thread, then downloadHandler parses it. A single-thread executor rewrites the segment
 * table, after which SqlHandler fills segsInfo and calls downSegs(). That starts a StartDownload
 * thread, which submits the first segment to the fixed download pool. Each finished segment's
 * InfoHandler calls downOk, which submits up to three more, until the last index is reached with
 * none in flight. Nearly all state is static and shared across threads: creatThreadPools must run
 * before any segment work, and stop() or deleteDownloadingFile() end scheduling through endCircle.
 */
package com.torsazo.offlinelibrary.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.torsazo.lighthttpserver.service.LocalServerService;
import com.torsazo.offlinecache.fragment.CachingFragment;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.CachingWhilePlayingInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;
import com.torsazo.offlinecachelibrary.entity.SegInfo;
import com.torsazo.seginfodatabasemanager.dao.AccessSegInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class DownloadManager {
	private static final String TAG = "DownloadManager";
	/**
	 * Message codes for downloadHandler and InfoHandler. All values in both groups are distinct,
	 * including the later codes 11, 14 and 16 to 20, because DownloadSegoThreadNew compares
	 * DownloadUtils return values against them and reuses them directly as message codes.
	 */
	public static final int DOWNLOAD_PROGRESS = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_PAUSE = 3;
	public static final int DOWNLOAD_ERROR = 4;
	public static final int DOWNLOAD_MP4_COMPLETE = 5;
	public static final int DOWNLOAD_MP4_ERROR = 6;
	public static final int DOWNLOAD_MP4_PROGRESS = 7;
	public static final int DOWNLOAD_M3U8FILE_OVER = 8;
	public static final int DOWNLOAD_SEG_OK = 9;
	public static final int DOWNLOAD_SEG_FAIL = 10;
	public static final int DOWNLOAD_PARSESEG_ERROR = 12;
	public static final int DOWNLOAD_SEG_SOCKETTIMEOUT = 13;
	public static final int DOWNLOAD_SEG_DOWN_NEXT = 15;
	/**
	 * Sent with the client prefix, except the extra complete broadcast in the DOWNLOAD_ERROR case,
	 * which uses ACTION_DOWNLOAD_COMPLETE bare.
	 */
	public static final String ACTION_DOWNLOAD_REFRESH = "com.torsazo.offlinecache.progressrefresh";
	public static final String ACTION_DOWNLOAD_ERROR = "com.torsazo.offlinecache.error";
	public static final String ACTION_DOWNLOAD_PAUSE = "com.torsazo.offlinecache.pause";
	public static final String ACTION_DOWNLOAD_COMPLETE = "com.torsazo.offlinecache.complete";
	public static final String ACTION_DOWNLOAD_PARSE_ERROR = "com.torsazo.offlinecache.parseError";
	public static final String ACTION_DOWNLOAD_SPEED = "com.torsazo.offlinecache.speedrefresh";
	
	public static final String offlinecacheLog= "offlinecacheLog";
	/**
	 * Extra keys: progress carries either a percent or the raw position from the message, and
	 * loadinfo carries the DownloadInfo being reported.
	 */
	public static final String extra_progress = "progress";
	public static final String extra_loadinfo = "loadinfo";
	public static final String ACTION_DOWNLOAD_ERROR_RETURY = "com.torsazo.offlinecache.errorRetury";

	/**
	 * Set by stop(). While it is true, downloadHandler drops progress and speed messages.
	 */
	public static boolean download_pause = false;
	/**
	 * Set by deleteDownloadingFile(). Unlike download_pause, it does not silence progress
	 * broadcasts.
	 */
	public static boolean download_delete = false;
	/*是否结束死循环*/
	public static boolean endCircle = false;
	/**是否下载完成*/
	public static boolean downloadComplete = false;
	/**
	 * Cleared before each pool submission and set when the pool rejects one. downNext stops
	 * walking while it is true.
	 */
	private static boolean stopDownNext = false;
	/**
	 * Size of the fixed download pool, read when creatThreadPools builds it. downNext also stops
	 * once this many pool threads are busy, and the delete count is compared against it.
	 */
	public static int downloadPoolsNum = 3;
	/**
	 * True means creatThreadPools will build fresh executors. It turns false after a build and
	 * returns to true only in shutdownThreadPools, so repeated creatThreadPools calls keep the
	 * same pools.
	 */
	private static boolean creatThreadPoolsFLAG = true;

	/**
	 * Background thread whose Looper runs SqlHandler, so the segment map is filled off the
	 * download threads.
	 */
	private static HandlerThread handlerThread;
	private static SqlHandler sqlHandler;
	/**
	 * Runs one DownloadSegoThreadNew per segment. Its active count limits how far downNext
	 * schedules ahead.
	 */
	public static ThreadPoolExecutor downloadPools;
	/**
	 * Maps segment index to SegInfo for the current playlist. SqlHandler fills it, and downOk,
	 * downFail and downNext read it. It is null until creatThreadPools runs.
	 */
	public static ConcurrentHashMap<Integer, SegInfo> segsInfo = null;
	/**
	 * Counts segments reported by downOk. initAfterParseM3u8 resets it, and also sets
	 * totalSegCount to the parsed segment count.
	 */
	public static int downloadSegCount = 0;
	public static int totalSegCount = 0;
	/**
	 * Counts delete reports and user-pause reports from workers. initAfterParseM3u8 resets it to
	 * 0.
	 */
	private static int countDelete = 0;

	/**
	 * Compared with countDelete when a delete is reported. This class only reads it.
	 */
	public static int countOfActiveDownloadThreadPools = 0;

	public static final int DOWNLOAD_SEG_STOP = 11;
	public static final int DOWNLOAD_SEG_PAUSE = 14;
	public static final int DOWNLOAD_SEG_WAITTING = 16;
	public static final int DOWNLOAD_SEG_SEEk = 17;
	public static final int DOWNLOAD_DELETE = 18;
	public static final int DOWNLOAD_SEG_ERROR = 19;
	/**获取下载速度*/
	public static final int DOWNLOAD_SPEED = 20;
	public static final String extra_speed="speed";
	/**
	 * A failed segment is retried only on wifi and only while its downFailCount is below this.
	 * Counts 0, 1 and 2 lead to a retry, so the fourth failure of one segment becomes
	 * DOWNLOAD_SEG_ERROR.
	 */
	private static int downFailMax = 3;

	/**
	 * Highest percent already broadcast. Seeding it from the stored progress at start means a
	 * resumed download only reports values above it.
	 */
	public static int mp4LastPercent = 0;
	private static int lastPercent = 0;

	/**
	 * Holds the lowest failing or paused index of the run, maintained by keepLowestSegProgress.
	 * The pause case also turns it into the saved progress.
	 */
	public static int segProgress = 0;
	/**
	 * Only ever reset to false in this class.
	 */
	public static boolean segProgressOkFlag = false;
	/**
	 * Marks that segProgress holds an index from the current run, so later calls only lower it.
	 */
	public static boolean segProgressFailFlag = false;

	/**
	 * Most recent segment task, replaced on every downSegs submission.
	 */
	private static DownloadSegoThreadNew downloadSegoThreadNew;

	private static DownloadM3U8FileThread downloadM3u8Thread;
	private static DownloadMp4FileThread downloadMp4Thread;
	/**
	 * Thread that owns the Looper on which all InfoHandler callbacks run.
	 */
	private static StartDownload downloadSegThread;
	private static Looper downloadSegLooper;

	/**
	 * Single-thread executor, so segment table writes run in the order they are submitted.
	 */
	public static ExecutorService sqlThreadPool;

	/**
	 * Set by the constructor and cleared by exit(). The handler cases check it for null before
	 * broadcasting.
	 */
	public static Context context;

	static DownloadManager downloadManager;

	/**
	 * Task folder set by StartDownload and passed to every DownloadSegoThreadNew as the download
	 * target.
	 */
	private static String fileDirWHT;

	/**
	 * The task being downloaded. Terminal handler cases set it to null, so later progress or error
	 * messages for it find nothing to update.
	 */
	public static DownloadInfo currentDownloadInfo;

	private static AccessDownload accessDownload;

	private static AccessSegInfo accessSegInfo;

	/**
	 * The speed broadcast multiplies this by the number of busy pool threads.
	 */
	public static long lastDownloadSpeed = 0;
	public static int downloadSpeedCountMax = 5;
	/**
	 * Incremented before each segment table rewrite and passed to bulkSave with the segment list.
	 */
	public static int downloadCount = 0;

	/**
	 * Later calls ignore their Context; the first one stays in the static field until exit()
	 * clears it.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		// A new instance is built when none exists or when exit() has nulled context.
		if (downloadManager == null || DownloadManager.context == null) {
			downloadManager = new DownloadManager(context);
		}

		return downloadManager;
	}

	/**
	 * Writes static fields, so each new instance replaces the context and both database helpers
	 * used by every static member.
	 */
	private DownloadManager(Context ctx) {
		context = ctx;
		accessDownload = new AccessDownload(ctx);
		accessSegInfo = new AccessSegInfo(ctx);
	}

	/**
	 * Collects the outcome of every download thread. The no-argument Handler binds to the Looper
	 * of the thread that loads this class. Cases that end a task write its state, broadcast it and
	 * set currentDownloadInfo to null.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case DOWNLOAD_PROGRESS:
				// arg1 is the position inside the current segment and arg2 that segment's size. An
				// arg2 of -1 means only finished segments count.
				int current = message.arg1;
				int mediaMax = message.arg2;
				if (context != null&&!download_pause) {
					// A null currentDownloadInfo throws inside the try and leaves percent at 0. A
					// segCount of 0 yields a double infinity or NaN, which the range check below
					// also rejects.
					int percent = 0;
					try {
						// Example: segStep 3 of segCount 10 gives 30 when arg2 is -1. With current
						// 50 of mediaMax 100 it gives 30 + 5000 / 1000 = 35.
						if (mediaMax == -1) {
							percent = (int) (currentDownloadInfo.segStep  * 100.0 / currentDownloadInfo.segCount);
						} else {
							percent = (int) (currentDownloadInfo.segStep  * 100.0 / currentDownloadInfo.segCount + current * 100.0
									/ (currentDownloadInfo.segCount * mediaMax));
						}
					} catch (Exception e) {
					}

					// Only a rise that stays below 100 is saved and broadcast. 100 comes from the
					// completion cases.
					if (percent > lastPercent && percent < 100) {
						lastPercent = percent;
						currentDownloadInfo.progress = percent;
						accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);
						Intent progressIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_REFRESH);
						progressIntent.putExtra(extra_progress, current);
						progressIntent.putExtra(extra_loadinfo, currentDownloadInfo);
						context.sendBroadcast(progressIntent);
					}

				}
				break;
			case DOWNLOAD_MP4_PROGRESS:
				int currentM = message.arg1;
				int mediaMaxM = message.arg2;
				if (context != null&&!download_pause) {
					// Whole-file percent: 250 of 1000 gives 25. A mediaMaxM of 0 gives infinity or
					// NaN, which the range check rejects.
					int percent = (int) (currentM * 100.0 / mediaMaxM );

					if (percent > mp4LastPercent && percent < 100) {
						mp4LastPercent = percent;
						currentDownloadInfo.progress = percent;
						accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);
						Intent progressIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_REFRESH);
						progressIntent.putExtra(extra_progress, currentM);
						progressIntent.putExtra(extra_loadinfo, currentDownloadInfo);
						context.sendBroadcast(progressIntent);
					}

				}
				break;
			case DOWNLOAD_M3U8FILE_OVER:
				Log.e(TAG, "DOWNLOAD_M3U8FILE_OVER");
				// A true result clears the init flag and saves it, so the new fetch thread
				// downloads again instead of taking its two-hour shortcut.
				boolean succseccReadM3u8UrlFile = parseM3u8(currentDownloadInfo);
				if (succseccReadM3u8UrlFile) {
					currentDownloadInfo.isDownloadedInitM3u8 = false;
					updateLocalFile(currentDownloadInfo);
					downloadM3u8File(currentDownloadInfo);
				} else {
					// Otherwise the segments are parsed. On success the run state is reset and the
					// list goes to the SQL executor, whose rewrite ends in SqlHandler calling
					// downSegs().
					boolean succsess_wht = parseM3u8FileSegs();
					if (succsess_wht) {
						Log.e(offlinecacheLog, "--"+currentDownloadInfo.subProgramId +"--"+ "parseM3u8FileSegs");
						initAfterParseM3u8();
						Log.e(offlinecacheLog, "---"+currentDownloadInfo.subProgramId+"--->>DOWNLOAD_M3U8FILE_OVER +" + "parseM3u8FileSegs over");

						CachingWhilePlayingInfo info = new CachingWhilePlayingInfo();
						
						Log.d(offlinecacheLog, "totalSegCount-->>"+totalSegCount);
						info.segInfos = currentDownloadInfo.segInfos;
						// Incremented before submission, so the runnable carries the count for
						// this rewrite.
						downloadCount++;
						sqlThreadPool.execute(new UpdateSegsInfoRunnable(info,downloadCount));
					} else {
						downloadHandler.sendEmptyMessage(DOWNLOAD_ERROR);
					}
				}
				break;
			case DOWNLOAD_PARSESEG_ERROR:
				Log.e(TAG, "DOWNLOAD_PARSESEG_ERROR");
				if (context != null && currentDownloadInfo != null) {
					// The error cases write state ERROR; pause and MP4 error write WAITTING, and
					// completion writes DOWNLOADED.
					currentDownloadInfo.state = DownloadInfoState.ERROR;
					accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);

					Intent errorIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_ERROR);
					errorIntent.putExtra(extra_progress, currentDownloadInfo.progress);
					errorIntent.putExtra(extra_loadinfo, currentDownloadInfo);
					context.sendBroadcast(errorIntent);

				}
				currentDownloadInfo = null;
				// Ends scheduling in downNext even when no broadcast was sent.
				endCircle = true;
				break;
			case DOWNLOAD_COMPLETE:
				Log.e(TAG, "DOWNLOAD_COMPLETE");
				// The task arrives in message.obj from downOver, which wrote the local playlist
				// through createLocalM3u8File before posting.
				DownloadInfo downloadInfo0 = (DownloadInfo) message.obj;
				downloadInfo0.state = DownloadInfoState.DOWNLOADED;
				// Uses message.obj, not currentDownloadInfo.
				String newName_wht = android.os.Environment.getExternalStorageDirectory() + File.separator + DownloadUtils.getTaskFolder(downloadInfo0) + File.separator
						+ "localgame.m3u8";
				// The playlist path is rebuilt from external storage and the task folder, with a
				// fixed file name.
				downloadInfo0.fileLocation = newName_wht;
				downloadInfo0.progress = 100;
				if (accessDownload != null) {
					accessDownload.updateDownloadInfoStateAndProgress(downloadInfo0);
				}
				if (context != null) {
					Intent completeIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_COMPLETE);
					completeIntent.putExtra(extra_progress, 100);
					completeIntent.putExtra(extra_loadinfo, downloadInfo0);
					context.sendBroadcast(completeIntent);
					// commit writes the pushMessage preference synchronously on this handler's
					// thread.
					SharedPreferences spLogin = context.getSharedPreferences("pushMessage", 0);
					SharedPreferences.Editor loginEditor = spLogin.edit();
					loginEditor.putBoolean("tip_cahce", true);
					loginEditor.commit();

				}
				currentDownloadInfo = null;
				break;
			case DOWNLOAD_MP4_COMPLETE:
				// DownloadMp4FileThread already saved state DOWNLOADED and the local address, so
				// this case only sets progress to 100, saves and broadcasts.
				currentDownloadInfo.progress = 100;
				if (context != null) {
					accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);
					Intent completeIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_COMPLETE);
					completeIntent.putExtra(extra_progress, 100);
					completeIntent.putExtra(extra_loadinfo, currentDownloadInfo);
					context.sendBroadcast(completeIntent);
				}
				currentDownloadInfo = null;
				break;

			case DOWNLOAD_MP4_ERROR:
				if (context != null && currentDownloadInfo != null) {
					currentDownloadInfo.state = DownloadInfoState.WAITTING;
					accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);
					Intent errorIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_ERROR);
					errorIntent.putExtra(extra_progress, currentDownloadInfo.progress);
					errorIntent.putExtra(extra_loadinfo, currentDownloadInfo);
					context.sendBroadcast(errorIntent);
				}
				currentDownloadInfo = null;
				break;

			case DOWNLOAD_ERROR:
				// Sends a complete broadcast without the client prefix or a progress extra, then
				// the usual prefixed error broadcast.
				if (context != null && currentDownloadInfo != null) {
					currentDownloadInfo.state = DownloadInfoState.ERROR;
					accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);
					if (currentDownloadInfo != null) {
						Intent completeIntent = new Intent(ACTION_DOWNLOAD_COMPLETE);
						completeIntent.putExtra(extra_loadinfo, currentDownloadInfo);
						context.sendBroadcast(completeIntent);
						Log.d(offlinecacheLog,"DOWNLOAD_ERROR-->>delete notification");
					}
					Intent errorIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_ERROR);
					errorIntent.putExtra(extra_progress, currentDownloadInfo.progress);
					errorIntent.putExtra(extra_loadinfo, currentDownloadInfo);
					context.sendBroadcast(errorIntent);

				}
				currentDownloadInfo = null;

				break;
			case DOWNLOAD_PAUSE:
				if (context != null && currentDownloadInfo != null) {
					currentDownloadInfo.state = DownloadInfoState.WAITTING;
					// Progress is rebuilt from the lowest paused index: segProgress 4 of 20
					// segments gives 20.
					currentDownloadInfo.progress = (int) (segProgress * 100.0 / currentDownloadInfo.segCount);
					Log.e(offlinecacheLog,"--"+currentDownloadInfo.subProgramId +"--"+ "DOWNLOAD_PAUSE---->> segProgress:" + segProgress);
					accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);
					Intent errorIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_PAUSE);
					errorIntent.putExtra(extra_progress, currentDownloadInfo.progress);
					errorIntent.putExtra(extra_loadinfo, currentDownloadInfo);
					context.sendBroadcast(errorIntent);
				}
				currentDownloadInfo = null;

				break;
				
			case DOWNLOAD_SPEED:
				if (context != null&&!download_pause) {
					Intent progressIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_SPEED);					
					// Example: lastDownloadSpeed 200 with 3 active pool threads is broadcast as
					// 600.
					progressIntent.putExtra(extra_speed, lastDownloadSpeed*downloadPools.getActiveCount());
					progressIntent.putExtra(extra_loadinfo, currentDownloadInfo);
					context.sendBroadcast(progressIntent);
				}
				break;				
			case DOWNLOAD_SEG_ERROR:
				Log.d(offlinecacheLog, "downloadHandler:DOWNLOAD_SEG_ERROR");
				if (context != null && currentDownloadInfo != null) {
					currentDownloadInfo.state = DownloadInfoState.ERROR;
					Log.e(offlinecacheLog, "DOWNLOAD_PAUSE---->> segProgress:" + segProgress);
					accessDownload.updateDownloadInfoStateAndProgress(currentDownloadInfo);
					Intent errorIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_ERROR);
					errorIntent.putExtra(extra_progress, currentDownloadInfo.progress);
					errorIntent.putExtra(extra_loadinfo, currentDownloadInfo);
					context.sendBroadcast(errorIntent);
				}
				currentDownloadInfo = null;
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Interrupting only sets the old thread's flag before it is replaced. A null argument keeps
	 * the previous currentDownloadInfo and percent baseline.
	 */
	public void downloadMp4File(DownloadInfo downloadinfo) {
		if (downloadinfo != null) {
			currentDownloadInfo = downloadinfo;
			mp4LastPercent = currentDownloadInfo.progress;
		}
		if (downloadMp4Thread != null) {
			downloadMp4Thread.interrupt();
			downloadMp4Thread = null;
		}
		downloadMp4Thread = new DownloadMp4FileThread(downloadinfo);
		downloadMp4Thread.start();
	}

	/**
	 * Same replacement pattern as downloadMp4File. lastPercent is seeded so a resumed playlist
	 * download broadcasts only higher values.
	 */
	public static void downloadM3u8File(DownloadInfo downloadinfo) {
		if (downloadinfo != null) {
			currentDownloadInfo = downloadinfo;
			lastPercent = currentDownloadInfo.progress;
		}
		if (downloadM3u8Thread != null) {
			downloadM3u8Thread.interrupt();
			downloadM3u8Thread = null;
		}
		downloadM3u8Thread = new DownloadM3U8FileThread(downloadinfo);
		downloadM3u8Thread.start();
	}

	/**
	 * Loads saved task info, fetches the initial playlist if needed, and signals downloadHandler
	 * with DOWNLOAD_M3U8FILE_OVER on success or DOWNLOAD_ERROR on failure.
	 */
	private static class DownloadM3U8FileThread extends Thread {

		private DownloadInfo downloadInfo;

		public DownloadM3U8FileThread(DownloadInfo down) {
			this.downloadInfo = down;
		}

		@Override
		public void run() {
			DownloadUtils.readLocalInfoData(downloadInfo);
			boolean success;
			long currentTime = System.currentTimeMillis();
			// 1000 * 3600 * 2 is 7,200,000 ms. A playlist fetched within the last two hours is
			// reused without a network call.
			if (downloadInfo.isDownloadedInitM3u8 && (currentTime - downloadInfo.initUrlDownloadTime) < 1000 * 3600 * 2) {
				Log.e(TAG, "init m3u8 file has downloaded");
				success = true;
			} else {
				success = DownloadUtils.downInitData(downloadInfo);
				if (success) {
					downloadInfo.isDownloadedInitM3u8 = true;
					downloadInfo.initUrlDownloadTime = System.currentTimeMillis();
					// Saving the flag and time lets a restart within two hours skip the fetch.
					DownloadUtils.updateDownloadInfoFile(downloadInfo);
				}
			}
			if (success) {
				downloadHandler.sendEmptyMessage(DOWNLOAD_M3U8FILE_OVER);
			} else {
				downloadHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}

		}
	}

	

	/**
	 * Downloads the whole file, with progress posted to downloadHandler by DownloadUtils. Only the
	 * SEG_OK and SEG_FAIL results send a final message.
	 */
	private static class DownloadMp4FileThread extends Thread {
		private DownloadInfo downloadInfo;

		public DownloadMp4FileThread(DownloadInfo down) {
			this.downloadInfo = down;
		}

		@Override
		public void run() {
			DownloadUtils.readLocalInfoData(downloadInfo);
			int downFlag = DownloadUtils.downloadMp4Data(downloadInfo, downloadHandler);
			if (downFlag == DOWNLOAD_SEG_OK) {
				// State and local address are saved here on the worker thread, before
				// downloadHandler sets progress to 100.
				downloadInfo.state = DownloadInfoState.DOWNLOADED;
				// A finished MP4 is addressed through localhost port LocalServerService.SOCKET_PORT,
				// under the same task folder.
				String newName = "http://localhost:" + LocalServerService.SOCKET_PORT + "/" + DownloadUtils.getTaskFolder(downloadInfo)
						+ File.separator + "game.flv";
				downloadInfo.fileLocation = newName;
				accessDownload.updateDownloadInfoStateAndProgress(downloadInfo);
				DownloadUtils.updateDownloadInfoFile(downloadInfo);

				downloadHandler.sendEmptyMessage(DOWNLOAD_MP4_COMPLETE);
			} else if (downFlag == DOWNLOAD_SEG_FAIL) {
				DownloadUtils.updateDownloadInfoFile(downloadInfo);
				downloadHandler.sendEmptyMessage(DOWNLOAD_MP4_ERROR);
			}
		}

	}

	public static boolean parseM3u8(DownloadInfo downloadInfo) {
		return FileParserUtils.parseM3u8(downloadInfo);
	}

	/**
	 * A thread with its own Looper, so every InfoHandler created in downSegs on this thread
	 * delivers segment results here.
	 */
	private static class StartDownload extends Thread {

		private DownloadInfo downloadInfo = null;

		public StartDownload(DownloadInfo down) {
			this.downloadInfo = down;
		}

		@Override
		public void run() {
			try {
				if (downloadInfo.segInfos != null) {
					String firDir = DownloadUtils.getFileDir(downloadInfo);
					fileDirWHT = firDir;
					int segStep = downloadInfo.segStep;
					Log.d(offlinecacheLog, "fileDirWHT:" + fileDirWHT + "\n" + " segStep:" + segStep);
					SegInfo seg = downloadInfo.segInfos.get(segStep);
					seg.fileDir = firDir;
					seg.index = segStep;

					downloadInfo.segStep = segStep;

					// prepare must precede downSegs, because the InfoHandler it builds takes this
					// thread's Looper.
					Looper.prepare();
					// Only the newest StartDownload keeps its loop; the previous loop ends here.
					if (downloadSegLooper != null) {
						downloadSegLooper.quit();
					}
					downloadSegLooper = Looper.myLooper();

					downSegs(downloadInfo, seg);

					// Blocks, dispatching InfoHandler messages until the Looper is quit. downOk,
					// downNext and downFail all run here, and so do the submissions they make.
					Looper.loop();
				}
			} catch (Exception e) {
				Log.d(offlinecacheLog, "StartDownload error");
				downloadHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}

	/**
	 * Rebuilds the segment table row by row. The last character of each timeLength is dropped
	 * before it is parsed as a float. Example: lengths 10 and 8 give starts 0.0 and 10.0 and
	 * totals 10 and 18. An empty timeLength throws from substring.
	 */
	public static void updateSegInfoSqlite(CachingWhilePlayingInfo downloadinfo) {
		if (downloadinfo.segInfos != null) {
			Log.d(offlinecacheLog, downloadinfo.subId+" updateSegInfoSqlite");
			AccessSegInfo accessSegInfo = new AccessSegInfo(context);
			accessSegInfo.dropTable();
			float start = 0;
			for (int i = 0; i < downloadinfo.segInfos.size(); i++) {
				SegInfo segInfo = downloadinfo.segInfos.get(i);
				segInfo.index = i;
				String length = segInfo.timeLength.substring(0, segInfo.timeLength.length() - 1);
				segInfo.singleTimeLength = String.valueOf(start);
				start = start + Float.valueOf(length);
				segInfo.totalDuration = start;

				accessSegInfo.save(segInfo);
			}
		}
	}

	/**
	 * Runs on sqlThreadPool: drops the table, then bulk-saves the list tagged with the current
	 * downloadCount.
	 */
	public static void updateSegInfoSqliteNew(CachingWhilePlayingInfo cachingWhilePlayingInfo) {
		Log.d(offlinecacheLog, "updateSegInfoSqliteNew");
		if (cachingWhilePlayingInfo.segInfos != null) {
			accessSegInfo.dropTable();
			accessSegInfo.bulkSave(cachingWhilePlayingInfo,downloadCount);
		}
	}

	/**
	 * Prepares currentDownloadInfo from its saved file and the parsed playlist, saves it, then
	 * replaces the StartDownload thread. Any exception posts DOWNLOAD_ERROR.
	 */
	public static void downSegs() {
		try {
			readLocalInfoFile(currentDownloadInfo);
			DownloadInfo downloadInfo = currentDownloadInfo;
			parseM3u8FileSegs();
			currentDownloadInfo.breakPoint = downloadInfo.breakPoint;
			currentDownloadInfo.segStep = downloadInfo.segStep;
			currentDownloadInfo.segCount = downloadInfo.segCount;
			// A segCount of 0 falls back to the number of parsed segments.
			if (downloadInfo.segCount == 0 && currentDownloadInfo.segInfos != null) {
				currentDownloadInfo.segCount = currentDownloadInfo.segInfos.size();
			}
			// A nonzero saved breakPoint is copied to the segment at segStep when that index is in
			// range, so the resumed segment continues from it.
			if (currentDownloadInfo.breakPoint != 0 && currentDownloadInfo.segInfos != null
					&& currentDownloadInfo.segInfos.size() > currentDownloadInfo.segStep
					&& currentDownloadInfo.segInfos.get(currentDownloadInfo.segStep) != null) {
				currentDownloadInfo.segInfos.get(currentDownloadInfo.segStep).breakPoint = currentDownloadInfo.breakPoint;
			}
			DownloadUtils.updateDownloadInfoFile(currentDownloadInfo);
			if (downloadSegThread != null) {
				downloadSegThread.interrupt();
				downloadSegThread = null;
			}
			downloadSegThread = new StartDownload(currentDownloadInfo);
			downloadSegThread.start();
		} catch (Exception e) {				
			Log.d(offlinecacheLog, "downSegs Error");
			Message message = new Message();
			message.what = DownloadManager.DOWNLOAD_ERROR;
			downloadHandler.sendMessage(message);
		}

	}

	/**
	 * Because the rewrite and the hand-off run in sequence on one executor thread, segsInfo is
	 * filled only after the table is written.
	 */
	static class UpdateSegsInfoRunnable implements Runnable {
		CachingWhilePlayingInfo downloadInfo;
		int count;

		public UpdateSegsInfoRunnable(CachingWhilePlayingInfo info,int downloadCount) {			
			this.downloadInfo = info;
			this.count=downloadCount;
		}

		@Override
		public void run() {
			DownloadManager.updateSegInfoSqliteNew(downloadInfo);
			Message message = new Message();
			message.what = SqlHandler.UPDATE_SEGSINFO_OVER;
			message.obj = downloadInfo;
			sqlHandler.sendMessage(message);
		}

	}

	/**
	 * Runs on handlerThread. It turns the saved list into segsInfo, then starts scheduling.
	 */
	static class SqlHandler extends Handler {

		private static final int UPDATE_SEGSINFO_OVER = 0;

		public SqlHandler() {
			super();
		}

		public SqlHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SEGSINFO_OVER:
				
				CachingWhilePlayingInfo downloadInfo=(CachingWhilePlayingInfo) msg.obj;
				
				// Start times accumulate as in updateSegInfoSqlite: lengths 6 and 4 give starts
				// 0.0 and 6.0.
				float start_int = 0;
				try {
					for (int i = 0; i < downloadInfo.segInfos.size(); i++) {
						SegInfo segInfo = downloadInfo.segInfos.get(i);
						segInfo.index = i;
						String length = segInfo.timeLength.substring(0, segInfo.timeLength.length() - 1);
						segInfo.singleTimeLength = String.valueOf(start_int);
						start_int = start_int + Float.valueOf(length);
						segInfo.totalDuration = start_int;
						// Each segment starts the run with a fresh retry budget.
						segInfo.downFailCount = 0;
						segsInfo.put(i, segInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				downSegs();				
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 方法描述：downSegs方法, 向下载线程池提交DownloadSegoThreadNew任务
	 * 
	 * @param downloadInfo
	 * @param segInfo
	 */
	public static void downSegs(DownloadInfo downloadInfo, SegInfo segInfo) {
		if (downloadSegoThreadNew != null) {
			downloadSegoThreadNew = null;
			Log.e(TAG, "downSegReInit");
		}
		AccessSegInfo access = new AccessSegInfo(context);
		SegInfo segInfoNew = access.querySegInfoByIndex(segInfo);
		// The InfoHandler binds to the calling thread's Looper. That is the StartDownload thread
		// both for the first segment and for those submitted from InfoHandler callbacks.
		downloadSegoThreadNew = new DownloadSegoThreadNew(segInfo, new InfoHandler(downloadManager, downloadInfo, segInfo));
		downloadSegoThreadNew.setAutoDownloadNext(true);
		try {
			stopDownNext = false;
			// isDownloading is set before submission, so downNext and anySegDownloading treat the
			// segment as in flight immediately. A rejected submission clears it and sets
			// stopDownNext.
			segInfo.isDownloading = true;
			downloadPools.submit(downloadSegoThreadNew);
		} catch (RejectedExecutionException e) {
			segInfo.isDownloading = false;
			stopDownNext = true;
			Log.e(offlinecacheLog, "downloadPools have shutdown");
		}
		Log.e(offlinecacheLog, "subProgramId:"+downloadInfo.subProgramId +"  downSegs-->>index:" + segInfoNew.index + "/" + downloadInfo.segInfos.size());
	}

	/**
	 * One per submitted segment, holding that segment and its task. It turns the worker's result
	 * code into bookkeeping on the StartDownload thread.
	 */
	public static class InfoHandler extends Handler {
		private SegInfo segInfo;
		private DownloadInfo downloadInfo;
		private DownloadManager mDownloadManager;

		public InfoHandler(DownloadManager mDownloadmManager, DownloadInfo downloadInfo, SegInfo segInfo) {
			mDownloadManager = mDownloadmManager;
			this.downloadInfo = downloadInfo;
			this.segInfo = segInfo;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DOWNLOAD_SEG_OK:
								
				// Clearing both breakpoints means no later resume starts mid-segment.
				downloadInfo.breakPoint = 0;
				segInfo.breakPoint = 0;
				DownloadUtils.updateDownloadInfoFile(downloadInfo);
				int index = msg.arg1;
				mDownloadManager.downOk(downloadInfo, index, mDownloadManager);
				break;
			case DOWNLOAD_SEG_FAIL:
				int errorIndex = msg.arg1;				
				// downFail resubmits the same index, and the retry limit is checked in the worker.
				mDownloadManager.downFail(downloadInfo, errorIndex);
				break;
			case DOWNLOAD_SEG_WAITTING:
				Log.e(TAG, "DOWNLOAD_SEG_WAITTING");
				break;
				
			case DOWNLOAD_SEG_PAUSE:
				Log.e(TAG, "DOWNLOAD_SEG_PAUSE");

				try {
					Log.d(offlinecacheLog, "DownloadService.pauseFlagByUser:" + DownloadService.pauseFlagByUser);
					Log.d(offlinecacheLog, "countDelete:" + countDelete + "  countOfActiveDownloadThreadPools:" + countOfActiveDownloadThreadPools);
					// A user pause is reported to CachingFragment once, and pauseFlagByUser is
					// cleared, so pause reports from other tasks skip this block. pauseFlag is the
					// message code that handler receives.
					if (DownloadService.pauseFlagByUser) {
						countDelete++;
						Log.d(offlinecacheLog, "DOWNLOAD_SEG_PAUSE");
						Log.d(offlinecacheLog, "countDelete:" + countDelete + "  countDownloadThreadPools:" + countOfActiveDownloadThreadPools);
						DownloadService.pauseFlagByUser = false;
						Message message_delete1 = new Message();
						message_delete1.what = CachingFragment.pauseFlag;
						message_delete1.obj = downloadInfo;
						CachingFragment.pauseDownloadHandler.sendMessage(message_delete1);
					}
				} catch (Exception e1) {
					Log.d(offlinecacheLog, "10.9 error by wht");
				}

				// Set before the save, so a downNext running later on this thread submits nothing
				// more.
				endCircle = true;
				downloadInfo.breakPoint = (int) segInfo.breakPoint;
				// segStep is the lowest paused index, kept in segProgress as the no-wifi branch keeps
				// the lowest failing one, so a resume starts at the first unfinished segment.
				keepLowestSegProgress(segInfo.index);
				downloadInfo.segStep = segProgress;
				Log.d(offlinecacheLog, "id--" + downloadInfo.subProgramId + "--"+"DOWNLOAD_SEG_PAUSE    segStep:" + downloadInfo.segStep + "   index:" + segInfo.index);
				DownloadUtils.updateDownloadInfoFile(downloadInfo);
				downloadComplete = false;
				downloadHandler.sendEmptyMessage(DOWNLOAD_PAUSE);

				break;
				
			case DOWNLOAD_SEG_ERROR:
				Log.e(offlinecacheLog, "DOWNLOAD_SEG_ERROR");

				endCircle = true;
				downloadInfo.breakPoint = (int) segInfo.breakPoint;
				downloadInfo.segStep = segProgress;
				Log.d(offlinecacheLog, "DOWNLOAD_SEG_ERROR    segStep:" + downloadInfo.segStep + "   index:" + segInfo.index);
				DownloadUtils.updateDownloadInfoFile(downloadInfo);
				downloadComplete = false;
				downloadHandler.sendEmptyMessage(DOWNLOAD_SEG_ERROR);
				break;
			case DOWNLOAD_DELETE:
				// Each worker that sees the delete reports once. Only when the count equals
				// countOfActiveDownloadThreadPools or the pool size are the broadcast and the
				// CachingFragment message sent. With pool size 3, the third report sends them.
				countDelete++;
				Log.d(offlinecacheLog, "DOWNLOAD_DELETE");
				endCircle = true;
				Log.d(offlinecacheLog, "countDelete:" + countDelete + "  countDownloadThreadPools:" + countOfActiveDownloadThreadPools);
				if (countDelete == countOfActiveDownloadThreadPools || countDelete == downloadPoolsNum) {

					if (currentDownloadInfo != null) {
						Intent completeIntent = new Intent(DownloadService.client + "_" + ACTION_DOWNLOAD_COMPLETE);
						completeIntent.putExtra(extra_loadinfo, currentDownloadInfo);
						context.sendBroadcast(completeIntent);
						Log.d(offlinecacheLog,"DOWNLOAD_DELETE-->>delete notification");
					}

					Message message_delete = new Message();
					message_delete.what = CachingFragment.deleteFlag;
					message_delete.obj = downloadInfo;
					CachingFragment.deleteDownloadHandler.sendMessage(message_delete);
				}

				break;
			case DOWNLOAD_SEG_STOP:
				// Saves the breakpoint but posts nothing to downloadHandler, so
				// currentDownloadInfo stays set.
				endCircle = true;
				downloadInfo.breakPoint = (int) segInfo.breakPoint;
				updateLocalFile(downloadInfo);
				downloadComplete = false;
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Marks the segment done, saves it on the SQL executor and schedules more. It then advances
	 * segStep and posts progress with arg2 -1: index 4 of 10 sets segStep 5, which is 50 percent.
	 * Nothing happens when currentDownloadInfo is null.
	 */
	private void downOk(DownloadInfo downloadInfo, int index, DownloadManager mDownloadManager) {
		SegInfo tempInfo = segsInfo.get(index);
		if (tempInfo != null && currentDownloadInfo != null) {
			tempInfo.isDownloaded = true;
			tempInfo.isDownloading=false;
			sqlThreadPool.execute(new UpdateSegInfoRunnable(tempInfo));
			downloadSegCount++;
			/**只有DOWN_OK才downnext*/
			mDownloadManager.downNext(downloadInfo, index);
			currentDownloadInfo.segStep = index+1;
			Message messageStep = new Message();
			messageStep.what = DOWNLOAD_PROGRESS;
			messageStep.arg1 = 0;
			messageStep.arg2 = -1;
			downloadHandler.sendMessage(messageStep);
		}
	}

	/**
	 * Walks forward from the finished index and submits segments that are neither done nor in
	 * flight. It stops after three submissions, when the pool is busy, at the last index, or on
	 * stopDownNext or endCircle. Example: after index 2, with 3 and 4 in flight, it skips those
	 * and submits 5.
	 */
	private void downNext(DownloadInfo downloadInfo, int nextSegIndex) {
		int segSize = downloadInfo.segInfos.size();
		int downCount=0;
		while (!Thread.interrupted() && 
				downloadPools.getActiveCount() < downloadPoolsNum &&	
				nextSegIndex < segSize) {
			if (stopDownNext) {
				Log.e(offlinecacheLog, "id--"+downloadInfo.subProgramId+"--  stop downNext");
				break;
			}
			if (endCircle) {
				Log.e(offlinecacheLog, "id--"+downloadInfo.subProgramId+"--  endCircle");
				break;
			}
			// Completion is declared only when the index reached is the last one and no segment
			// is still marked downloading, e.g. index 9 of 10 with none in flight.
			if (nextSegIndex == segSize - 1 && !anySegDownloading(segSize)) {
				Log.e(offlinecacheLog, "id--"+downloadInfo.subProgramId+"--"+"------>>down over");
				downloadComplete = true;
				downOver(downloadInfo);
				break;
			}
			// The limit of three is fixed here, separate from downloadPoolsNum.
			if(downCount==3){
				break;
			}
			nextSegIndex++;
			SegInfo tempInfo = segsInfo.get(nextSegIndex);
			if (tempInfo != null && !tempInfo.isDownloaded && !tempInfo.isDownloading) {
				
				Log.e(offlinecacheLog, "id--"+downloadInfo.subProgramId+"--"+"downNextNew-->> --" + nextSegIndex + "--");
				downlSegInfoByIndex(downloadInfo,nextSegIndex);
				downCount++;
			}
		}
	}
	
	/**
	 * Scans indexes below segSize. A missing map entry counts as not downloading.
	 */
	private static boolean anySegDownloading(int segSize) {
		for (int i = 0; i < segSize; i++) {
			SegInfo info = segsInfo.get(i);
			if (info != null && info.isDownloading) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the local playlist before posting, so the completion case records the path of a file
	 * that already exists.
	 */
	private static void downOver(DownloadInfo downloadInfo) {
		Log.e(offlinecacheLog, "downComplete \t downloadHandler.sendMessage");
		Log.e(TAG, "downComplete");
		createLocalM3u8File(downloadInfo);
		Message message = new Message();
		message.what = DOWNLOAD_COMPLETE;
		message.obj = downloadInfo;
		downloadHandler.sendMessage(message);
	}

	/**
	 * Reports DOWNLOAD_PARSESEG_ERROR only for an empty segment list. A null list throws and is
	 * printed.
	 */
	public static void parseFail(DownloadInfo downloadinfo) {
		try {
			int segSize = downloadinfo.segInfos.size();
			if (segSize == 0) {
				Message message = new Message();
				message.what = DOWNLOAD_PARSESEG_ERROR;
				message.obj = downloadinfo;
				downloadHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shuts down the old SQL executor and handler thread, then builds a new executor, handler
	 * thread, empty segsInfo map and download pool. The old download pool is left to
	 * shutdownThreadPools.
	 */
	public static void creatThreadPools() {
		try {
			if (creatThreadPoolsFLAG) {
				Log.e(offlinecacheLog, "creatThreadPools");
				if (sqlThreadPool != null) {
					sqlThreadPool.shutdown();
				}
				if (handlerThread != null) {
					handlerThread.quit();
				}
				sqlThreadPool = Executors.newSingleThreadExecutor();
				handlerThread = new HandlerThread("sql handler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
				handlerThread.start();
				sqlHandler = new SqlHandler(handlerThread.getLooper());
				segsInfo = new ConcurrentHashMap<Integer, SegInfo>();
				downloadPools = (ThreadPoolExecutor) Executors.newFixedThreadPool(downloadPoolsNum);
				creatThreadPoolsFLAG = false;
			}
		} catch (Exception e) {
			Log.e(offlinecacheLog, "creatThreadPools  Exception");
		}
	}

	/**
	 * shutdownNow interrupts running segment tasks and discards queued ones. The build flag is
	 * re-armed only when a pool existed.
	 */
	public static void shutdownThreadPools() {
		try {
			Log.e(offlinecacheLog, "shutdownThreadPools");
			if (null != downloadPools) {
				downloadPools.shutdownNow();
				creatThreadPoolsFLAG = true;
			}
		} catch (Exception e) {
			Log.e(offlinecacheLog, "shutdownThreadPools  Exception");
		}
	}

	
	
	private static void readLocalInfoFile(DownloadInfo downloadInfo) {
		DownloadUtils.readLocalInfoData(downloadInfo);
		Log.e(offlinecacheLog, "--"+downloadInfo.subProgramId +"--"+ " readLocalInfoFile");
	}

	private static void updateLocalFile(DownloadInfo downloadInfo) {
		DownloadUtils.updateDownloadInfoFile(downloadInfo);
		Log.e(offlinecacheLog, "--"+downloadInfo.subProgramId +"--"+ " updateLocalFile");
	}

	private static boolean parseM3u8FileSegs() {
		return FileParserUtils.parseM3u8Segs(currentDownloadInfo);
	}

	private static void createLocalM3u8File(DownloadInfo downloadInfo) {
		DownloadUtils.createLocalM3U8File(downloadInfo);
	}

	/**
	 * Increments the failure count, clears both flags, saves, and resubmits the same index. The
	 * worker stops sending FAIL once the count reaches downFailMax.
	 */
	private void downFail(DownloadInfo downloadInfo, int errorIndex) {
		SegInfo tempErrInfo = segsInfo.get(errorIndex);
		if (tempErrInfo != null) {
			Log.e(offlinecacheLog, "--" + downloadInfo.subProgramId +"--"+ "errorIndex--" + errorIndex + "-->>downFail        downFailCount:" + tempErrInfo.downFailCount);
			tempErrInfo.downFailCount++;
			tempErrInfo.isDownloaded = false;
			tempErrInfo.isDownloading=false;
			sqlThreadPool.execute(new UpdateSegInfoRunnable(tempErrInfo));
			downlSegInfoByIndex(downloadInfo,errorIndex);
		}
	}

	/**
	 * True only when the active network is wifi. It needs a non-null context.
	 */
	private static boolean getWifiAvailable() {
		Log.e(offlinecacheLog, "getWifiState");
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		if (netInfo != null && ConnectivityManager.TYPE_WIFI == netInfo.getType()) {
			return true;
		}
		return false;
	}

	public static boolean getNetWorkInfo() {
		boolean isNetWorkAviailable = false;
		try {
			ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan != null) {
				// The rest runs only when TYPE_MOBILE is neither connected nor connecting. On a
				// device without mobile support the null result throws, is caught, and the method
				// returns false.
				NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // 3G
				// 仅在手机网络未连接时检测当前网络
				if (mobile != NetworkInfo.State.CONNECTED && mobile != NetworkInfo.State.CONNECTING) {
					// The active network must then be available and connected or connecting, and
					// the HTTP probe must also succeed.
					NetworkInfo networkinfo = conMan.getActiveNetworkInfo();
					if (networkinfo != null && networkinfo.isAvailable()) {
						if (networkinfo.isConnectedOrConnecting()) {

							if (checkNetWorkStatus()) {
								isNetWorkAviailable = true;
							} else {
								Log.d(offlinecacheLog, "网络不可用");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(offlinecacheLog, "检测网络连接   errror");
		}
		return isNetWorkAviailable;
	}

	/**
	 * Blocking GET to a fixed external URL with 30-second connect and read timeouts. Any status
	 * other than 200, or any exception, gives false. That includes the exception Android throws
	 * for network access on the main thread.
	 */
	public static boolean checkNetWorkStatus() {
		boolean isOK = true;
		try {
			URL url = new URL("http://www.baidu.com");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			int rspCode = conn.getResponseCode();
			if (rspCode != HttpURLConnection.HTTP_OK) {
				isOK = false;
			}
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Reads the whole page byte by byte and decodes it as UTF-8. Only a 1.5-second connect timeout
	 * is set. It returns true when the body contains the host name.
	 */
	public static boolean openUrl() {
		boolean found = false;
		String myString = "";
		Log.d(offlinecacheLog, "openUrl:"+"HTTP://www.baidu.com/index.html");
		InputStream is = null;
		try {
			URL url = new URL("HTTP://www.baidu.com/index.html");
			URLConnection urlCon = url.openConnection();
			urlCon.setConnectTimeout(1500);
			is = urlCon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			myString = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			bis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// After a failure myString is still empty, so the result is false.
		if (myString.indexOf("www.baidu.com") > -1)
			found = true;
		return found;
	}

	
	private static SegInfo getSegInfoByIndex(int index) {
		return segsInfo.get(index);
	}

	/**
	 * Points the segment at the task folder and submits it. An index missing from segsInfo does
	 * nothing.
	 */
	private void downlSegInfoByIndex(DownloadInfo downloadInfo, int index) {
		SegInfo tempInfo = segsInfo.get(index);
		if (tempInfo != null) {
			tempInfo.locationFile = DownloadUtils.getFileDir(downloadInfo);
			downSegs(downloadInfo, tempInfo);

		}
	}

	
	/**
	 * Ends scheduling and interrupts the three worker threads. Segment tasks already in the pool
	 * are left running. download_pause then makes downloadHandler drop later progress and speed
	 * updates.
	 */
	public static void stop() {
		Log.e(offlinecacheLog, "stop()");
		segProgressOkFlag = false;
		segProgressFailFlag = false;
		endCircle = true;
		if (downloadSegThread != null) {
			downloadSegThread.interrupt();
			downloadSegThread = null;
		}
		if (downloadM3u8Thread != null) {
			downloadM3u8Thread.interrupt();
			downloadM3u8Thread = null;
		}
		if (downloadMp4Thread != null) {
			downloadMp4Thread.interrupt();
			downloadMp4Thread = null;
		}
		download_pause = true;
		Log.e(TAG, "downloadManager stop");
	}

	/**
	 * Same as stop(), except it sets download_delete instead of download_pause, so progress
	 * broadcasts continue.
	 */
	public static void deleteDownloadingFile() {
		Log.e(offlinecacheLog, "deleteDownloadingFile()");
		segProgressOkFlag = false;
		segProgressFailFlag = false;
		endCircle = true;
		download_delete = true;
		if (downloadSegThread != null) {
			downloadSegThread.interrupt();
			downloadSegThread = null;
		}
		if (downloadM3u8Thread != null) {
			downloadM3u8Thread.interrupt();
			downloadM3u8Thread = null;
		}
		if (downloadMp4Thread != null) {
			downloadMp4Thread.interrupt();
			downloadMp4Thread = null;
		}
		Log.e(TAG, "downloadManager delelte");
	}

	/**
	 * After this, getInstance builds a new instance, because context is null. accessSegInfo is
	 * kept.
	 */
	public void exit() {
		context = null;
		accessDownload = null;
	}

	/**
	 * Wraps the index lookup so it can be submitted to an executor.
	 */
	static class QuerySegInfoRunnable implements Callable<SegInfo> {
		SegInfo downloadInfo;

		public QuerySegInfoRunnable(SegInfo info) {
			this.downloadInfo = info;
		}

		@Override
		public SegInfo call() throws Exception {
			return accessSegInfo.querySegInfoByIndex(downloadInfo);
		}

	}

	static class QueryDownloadCountCallable implements Callable<SegInfo> {

		SegInfo downloadInfo;

		public QueryDownloadCountCallable(SegInfo info) {
			this.downloadInfo = info;
		}

		@Override
		public SegInfo call() throws Exception {
			return accessSegInfo.queryDownloadCount(downloadInfo);
		}

	}

	/**
	 * Submitted to sqlThreadPool, so per-segment writes keep the order of the flag changes that
	 * produced them.
	 */
	static class UpdateSegInfoRunnable implements Runnable {
		SegInfo downloadInfo;

		public UpdateSegInfoRunnable(SegInfo info) {
			this.downloadInfo = info;
		}

		@Override
		public void run() {
			accessSegInfo.updateSegInfo(downloadInfo);
		}

	}

	/**
	 * Resets the per-run state after a successful parse. segsInfo must already exist from
	 * creatThreadPools, or clear() throws.
	 */
	private static void initAfterParseM3u8() {
		endCircle = false;
		segProgressOkFlag = false;
		segProgressFailFlag = false;
		downloadSegCount = 0;
		segsInfo.clear();
		countDelete = 0;
		totalSegCount = currentDownloadInfo.segInfos.size();
	}

	/**
	 * segProgress keeps the lowest failing or paused index of the run: 7, then 5, then 9 leave it
	 * at 5. stop(), deleteDownloadingFile() and initAfterParseM3u8() reset the flag.
	 */
	private static synchronized void keepLowestSegProgress(int index) {
		if (!segProgressFailFlag || index < segProgress) {
			segProgress = index;
			segProgressFailFlag = true;
			Log.e(offlinecacheLog, "update segprogress:" + segProgress);
		}
	}

	/**
	 * Runs on a pool thread. It marks the segment in flight, downloads it through DownloadUtils,
	 * and turns the result into exactly one InfoHandler message. Results are checked in order, and
	 * any code not matched counts as a failure.
	 */
	private static class DownloadSegoThreadNew implements Runnable {
		private SegInfo downloadInfo;
		private InfoHandler infoHandler;
		private boolean autoDownloadNext;

		public DownloadSegoThreadNew(SegInfo downloadInfo, InfoHandler infoHandler) {
			this.downloadInfo = downloadInfo;
			this.infoHandler = infoHandler;
		}

		@Override
		public void run() {
			// Saved again on the SQL executor, after downSegs already set the in-memory flag.
			downloadInfo.isDownloading=true;
			sqlThreadPool.execute(new UpdateSegInfoRunnable(downloadInfo));
			int downloadFlag = DownloadUtils.downloadVideo(fileDirWHT, downloadInfo, infoHandler);
			if (downloadFlag == DOWNLOAD_SEG_OK) {
				Message message = new Message();
				message.what = DOWNLOAD_SEG_OK;
				message.arg1 = downloadInfo.index;
				Log.d(offlinecacheLog, "fileDirWHT:"+fileDirWHT+"--index:"+downloadInfo.index+"-->>DOWNLOAD_SEG_OK");
				if (autoDownloadNext) {
					Log.e(TAG, "DOWNLOAD_SEG_OK autoDownloadNext");
					// arg2 mirrors autoDownloadNext, which downSegs always sets to true.
					message.arg2 = 1;
				} else {
					message.arg2 = 0;
				}
				infoHandler.sendMessage(message);
			} else if (downloadFlag == DOWNLOAD_SEG_WAITTING) {
				Message message = new Message();
				message.what = DOWNLOAD_SEG_WAITTING;
				message.arg1 = downloadInfo.index;
				Log.e(offlinecacheLog, downloadInfo.index + "---->>" + "DOWNLOAD_SEG_WAITTING");
				infoHandler.sendMessage(message);
			} else if (downloadFlag == DOWNLOAD_SEG_PAUSE) {
				Message message = new Message();
				message.what = DOWNLOAD_SEG_PAUSE;
				message.arg1 = downloadInfo.index;
				Log.e(offlinecacheLog, downloadInfo.index + "---->>" + "DOWNLOAD_SEG_PAUSE");
				infoHandler.sendMessage(message);

			} else if (downloadFlag == DOWNLOAD_SEG_STOP) {
				Message message = new Message();
				message.what = DOWNLOAD_SEG_STOP;
				message.arg1 = downloadInfo.index;
				Log.e(offlinecacheLog, downloadInfo.index + "---->>" + "DOWNLOAD_SEG_STOP");
				infoHandler.sendMessage(message);
			} else if (downloadFlag == DOWNLOAD_DELETE) {
				Message message = new Message();
				message.what = DOWNLOAD_DELETE;
				message.arg1 = downloadInfo.index;
				Log.e(offlinecacheLog, downloadInfo.index + "---->>" + "DOWNLOAD_DELETE");
				infoHandler.sendMessage(message);
			} else if (getWifiAvailable() && downloadInfo.downFailCount < downFailMax) {
				Log.d(offlinecacheLog, "wifi is available");
				Message message = new Message();
				message.what = DOWNLOAD_SEG_FAIL;
				message.arg1 = downloadInfo.index;
				if (autoDownloadNext) {
					Log.e(TAG, "DOWNLOAD_SEG_FAIL autoDownloadNext");
					message.arg2 = 1;
				} else {
					message.arg2 = 0;
				}
				infoHandler.sendMessage(message);
			} else {
				Log.d(offlinecacheLog, "wifi NOT available");

				// The pause and error handlers save the lowest index as segStep.
				keepLowestSegProgress(downloadInfo.index);

				// InfoHandler answers DOWNLOAD_SEG_ERROR by saving segProgress as segStep and
				// ending the run.
				Message message = new Message();
				message.what = DOWNLOAD_SEG_ERROR;
				message.arg1 = downloadInfo.index;
				infoHandler.sendMessage(message);

			}
		}

		public void setAutoDownloadNext(boolean b) {
			this.autoDownloadNext = b;
		}

	}

}
