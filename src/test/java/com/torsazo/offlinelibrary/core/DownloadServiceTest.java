/*
 * Exercises DownloadService end to end against a JDK HttpServer. The server serves byte arrays
 * from files, honours a Range start, fails once for paths in failOnce, and tracks how many
 * requests run at once. Each test saves a DownloadInfo row in state 1 through AccessDownload and
 * sends an action to the service with command(). It then runs the main looper through await or
 * waitFor until the row reaches a state, and checks the files under taskDir, the requests log and
 * the broadcasts. setUp resets static DownloadManager, DownloadService and CachingFragment state
 * so tests do not share it, and tearDown stops downloads and drains the looper.
 */
package com.torsazo.offlinelibrary.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.torsazo.offlinecache.fragment.CachingFragment;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Downloads through DownloadService, as the cache screens start it, from a server made here. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * Every command bundle carries this client name, and checked broadcast actions take the form
	 * CLIENT + "_" + action.
	 */
	private static final String CLIENT = "tvfan_dota2";
	/**
	 * HLS fixtures have 5 segments of 16 KiB each.
	 */
	private static final int SEGS = 5, SEG_BYTES = 16 * 1024;
	/**
	 * Maps a request path to its body; a path with no entry gets a 404.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/**
	 * A path here gets a 500 once, and remove() makes the next request for it succeed.
	 */
	private final Set<String> failOnce = ConcurrentHashMap.newKeySet();
	/**
	 * Each entry is the path, plus a space and the Range header when one was sent, for example
	 * "/v/seg1.ts bytes=4096-".
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * active counts requests in flight, and maxActive keeps the highest value active has reached.
	 */
	private final AtomicInteger active = new AtomicInteger(), maxActive = new AtomicInteger();
	/**
	 * Sleep in ms after each 1 KiB chunk, used to slow downloads so they can be paused or deleted
	 * mid-way. It is read on server threads, so it is volatile.
	 */
	private volatile int chunkDelayMs;
	private Application app;
	private HttpServer server;
	private String base;
	private ServiceController<DownloadService> service;
	private AccessDownload access;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		access = new AccessDownload(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// Clears the static manager, its pools and the user pause flag, so no earlier test's
		// downloads or pause leak in.
		DownloadManager.downloadManager = null;
		DownloadManager.shutdownThreadPools();
		DownloadService.pauseFlagByUser = false;
		// the caching list keeps its table in a static, opened on an earlier test's app data; a new process has none
		java.lang.reflect.Field table = CachingFragment.class.getDeclaredField("accessDownload");
		table.setAccessible(true);
		table.set(null, null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets several downloads be served at once, so maxActive measures real
		// concurrency.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
			requests.add(path + (range == null ? "" : " " + range));
			// Raises the peak whenever the in-flight count after this increment is higher.
			maxActive.accumulateAndGet(active.incrementAndGet(), Math::max);
			try {
				byte[] data = files.get(path);
				// All non-digits are stripped from the header, so "bytes=4096-" gives start 4096.
				int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				// failOnce is checked first; remove returns true only on the first request for the
				// path.
				if (failOnce.remove(path) || data == null) {
					ex.sendResponseHeaders(data == null ? 404 : 500, -1);
				} else if (start >= data.length) {
					// A start at or past the end of the body gets 416.
					ex.sendResponseHeaders(416, -1);
				} else {
					// A ranged request gets 206 with the remaining length, and the body is sent in
					// flushed 1 KiB chunks.
					ex.sendResponseHeaders(range == null ? 200 : 206, data.length - start);
					OutputStream out = ex.getResponseBody();
					for (int i = start; i < data.length; i += 1024) {
						out.write(data, i, Math.min(1024, data.length - i));
						out.flush();
						if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				// Runs even when the client disconnects, so active always returns to its count
				// before the request.
				active.decrementAndGet();
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() throws Exception {
		// Stops downloads before the server, so running tasks end instead of waiting on requests.
		DownloadManager.stop();
		server.stop(0);
		// the download threads end after stop; their last messages must reach this test's looper
		java.util.concurrent.ExecutorService pools = DownloadManager.downloadPools;
		DownloadManager.shutdownThreadPools();
		if (pools != null) pools.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
		// Idles the main looper 25 times at 20 ms intervals, about 0.5 s.
		for (int i = 0; i < 25; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Byte i is (i * 31 + seed) truncated to a byte, so segments with different seeds have
	 * different content.
	 */
	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
		return b;
	}

	/** A master playlist naming a variant whose segments are relative. */
	private String hls() {
		// The media playlist lists SEGS 4-second entries seg0.ts and onward, and the master names
		// it by its absolute URL.
		StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
		for (int i = 0; i < SEGS; i++) {
			media.append("#EXTINF:4,\nseg").append(i).append(".ts\n");
			files.put("/v/seg" + i + ".ts", bytes(SEG_BYTES, i));
		}
		files.put("/v/index.m3u8", (media + "#EXT-X-ENDLIST\n").getBytes());
		files.put("/master.m3u8", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n" + base
				+ "/v/index.m3u8\n").getBytes());
		return base + "/master.m3u8";
	}

	/** A row in state 1, as the episode chooser saves it. */
	private DownloadInfo enqueue(int programId, int subId, String url) {
		DownloadInfo info = new DownloadInfo();
		info.programId = programId;
		info.subProgramId = subId;
		info.programName = "episode " + subId;
		info.initUrl = url;
		info.state = 1;
		// save must succeed, or the service would find no row to download.
		assertTrue(access.save(info));
		return info;
	}

	private void command(int action) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", action);
		bundle.putString("client", CLIENT);
		command(new Intent(app, DownloadService.class).putExtra("bundle", bundle));
	}

	private void command(Intent intent) {
		// The service is built once, with the first intent. Later commands reach the same instance
		// through withIntent, with startId 1.
		if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
		service.withIntent(intent).startCommand(0, 1);
	}

	private DownloadInfo row(DownloadInfo key) {
		// Idling first lets pending main-thread database writes land before the query.
		shadowOf(Looper.getMainLooper()).idle();
		return access.queryCacheProgram(key);
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	private void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms and idles the looper each round. A timeout failure message includes
		// the requests log.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) fail(what + "; requests " + requests);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private DownloadInfo waitFor(DownloadInfo key, int state) throws InterruptedException {
		// a finished row is written with state 2 first, its progress 100 follows on the main thread
		await("state " + state, () -> row(key) != null && row(key).state == state && (state != 2 || row(key).progress == 100));
		return row(key);
	}

	private File taskDir(DownloadInfo info) {
		// For example, programme 1 with sub-programme 2 is stored in talktvoffline/1_2 on external
		// storage.
		return new File(Environment.getExternalStorageDirectory(), "talktvoffline/" + info.programId + "_" + info.subProgramId);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		// Collects the actions of every broadcast sent since the app started.
		for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
		return actions;
	}

	@Test
	public void hlsDownloadFollowsMasterAndWritesLocalPlaylist() throws Exception {
		DownloadInfo info = enqueue(1, 2, hls());
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		// The service must post a foreground notification as soon as the task starts.
		assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
		DownloadInfo done = waitFor(info, 2);

		File playlist = new File(taskDir(info), "localgame.m3u8");
		assertEquals(playlist.getPath(), done.fileLocation);
		assertEquals(100, done.progress);
		String local = new String(Files.readAllBytes(playlist.toPath()));
		for (int i = 0; i < SEGS; i++) {
			// The local playlist renames segments by index, such as 0.ts, while keeping each
			// EXTINF line.
			assertTrue(local, local.contains("#EXTINF:4,\n" + i + ".ts\n"));
			assertArrayEquals(files.get("/v/seg" + i + ".ts"), Files.readAllBytes(new File(taskDir(info), i + ".ts").toPath()));
		}
		assertTrue(requests.containsAll(java.util.Arrays.asList("/master.m3u8", "/v/index.m3u8")));
		// No more than 3 requests ran at the same moment.
		assertTrue(maxActive.get() <= 3);
		assertTrue(broadcasts().contains(CLIENT + "_" + DownloadManager.ACTION_DOWNLOAD_REFRESH));
		assertTrue(broadcasts().contains(CLIENT + "_" + DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The service stops itself once the task is done.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void mp4DownloadReportsProgressAndEndsWithTheLocalServersAddress() throws Exception {
		byte[] video = bytes(48 * 1024, 7);
		files.put("/movie.mp4", video);
		// 25 ms across 48 chunks is about 1.2 s, long enough for progress broadcasts to fire
		// mid-download.
		chunkDelayMs = 25;
		DownloadInfo info = enqueue(3, 4, base + "/movie.mp4");
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		DownloadInfo done = waitFor(info, 2);

		// A finished mp4 row records an http URL on localhost, unlike an HLS row, which records
		// the playlist's file path.
		assertEquals("http://localhost:38348/talktvoffline/3_4/game.flv", done.fileLocation);
		assertEquals(100, done.progress);
		boolean midway = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			DownloadInfo sent = (DownloadInfo) i.getSerializableExtra("loadinfo");
			// At least one progress broadcast must carry progress above 0.
			midway |= i.getAction().endsWith("progressrefresh") && sent.progress > 0;
		}
		assertTrue(midway);
		assertArrayEquals(video, Files.readAllBytes(new File(taskDir(info), "game.flv").toPath()));
	}

	@Test
	public void webPageIsCrackedByLuaScriptThenDownloaded() throws Exception {
		files.put("/clip.flv", bytes(8 * 1024, 3));
		// The page's video src points at the clip, which must end up saved as game.flv.
		files.put("/show.html", ("<html><video src=\"" + base + "/clip.flv\"></video></html>").getBytes());
		DownloadInfo info = enqueue(5, 6, base + "/show.html");
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		waitFor(info, 2);
		assertArrayEquals(files.get("/clip.flv"), Files.readAllBytes(new File(taskDir(info), "game.flv").toPath()));
	}

	@Test
	public void unusableUrlsAreDroppedOrMarkedParseError() throws Exception {
		// An ftp URL is rejected without any request, its row is deleted and a toast is shown.
		DownloadInfo invalid = enqueue(7, 1, "ftp://127.0.0.1/a.mp4");
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		assertNull(row(invalid));
		assertEquals("无法缓存此段", ShadowToast.getTextOfLatestToast());

		files.put("/empty.html", "<html>no video</html>".getBytes());
		// The URL carries a -webparse suffix. The page holds no video, so the row ends in state 5
		// and a parse-error broadcast is sent.
		DownloadInfo page = enqueue(7, 2, base + "/empty.html-webparse");
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		waitFor(page, 5);
		assertTrue(broadcasts().contains(CLIENT + "_" + DownloadManager.ACTION_DOWNLOAD_PARSE_ERROR));
	}

	@Test
	public void failedSegmentIsRetried() throws Exception {
		DownloadInfo info = enqueue(8, 1, hls());
		failOnce.add("/v/seg2.ts");
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		waitFor(info, 2);
		// Two requests for the segment: the 500, then the retry that succeeded.
		assertEquals(2, Collections.frequency(requests, "/v/seg2.ts"));
		assertArrayEquals(files.get("/v/seg2.ts"), Files.readAllBytes(new File(taskDir(info), "2.ts").toPath()));
	}

	@Test
	public void relativeVariantAndTitledSegmentsAreFollowed() throws Exception {
		StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
		for (int i = 0; i < 2; i++) {
			// EXTINF titles after the comma, with a relative variant v/index.m3u8, must still
			// yield segment names.
			media.append("#EXTINF:4,Game ").append(i).append("\nseg").append(i).append(".ts\n");
			files.put("/hls/v/seg" + i + ".ts", bytes(SEG_BYTES, i));
		}
		files.put("/hls/v/index.m3u8", (media + "#EXT-X-ENDLIST\n").getBytes());
		files.put("/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nv/index.m3u8\n".getBytes());
		DownloadInfo info = enqueue(11, 1, base + "/hls/master.m3u8");
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		waitFor(info, 2);
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(files.get("/hls/v/seg" + i + ".ts"), Files.readAllBytes(new File(taskDir(info), i + ".ts").toPath()));
		}
	}

	@Test
	public void downloadResumedPastItsFirstSegmentsCompletesWithAFinishedNotice() throws Exception {
		DownloadInfo info = enqueue(12, 1, hls());
		// an earlier run of the app got segments 0 and 1 and saved its place
		taskDir(info).mkdirs();
		for (int i = 0; i < 2; i++) {
			Files.write(new File(taskDir(info), i + ".ts").toPath(), files.get("/v/seg" + i + ".ts"));
		}
		// The properties mark segment 2 of SEGS as the place to resume, so segment 0 must never be
		// requested.
		Files.write(new File(taskDir(info), "downloadinfo.properties").toPath(), ("segStep=2\nsegCount=" + SEGS + "\n").getBytes());
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		waitFor(info, 2);
		assertTrue(requests.toString(), requests.contains("/v/seg4.ts") && !requests.contains("/v/seg0.ts"));
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The finished notice is recognised by its done icon under the service's notification id.
		await("finished notice", () -> shadowOf(nm).getNotification(DownloadService.NOTIFICATION_ID) != null
				&& shadowOf(nm).getNotification(DownloadService.NOTIFICATION_ID).icon == android.R.drawable.stat_sys_download_done);
	}

	@Test
	public void pauseKeepsBreakpointAndResumeContinuesFromIt() throws Exception {
		// 20 ms across 16 chunks is about 320 ms per segment, enough time to pause inside segment
		// 1.
		chunkDelayMs = 20;
		DownloadInfo info = enqueue(9, 1, hls());
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		// paused in the second segment, after the first is done
		File first = new File(taskDir(info), "1.ts");
		await("first bytes", () -> first.length() >= 4096);

		// as CachingFragment pauses the downloading row
		info.state = 3;
		access.updateDownloadInfo(info);
		command(DownloadService.ACTION_PAUSE);
		await("paused", () -> broadcasts().contains(CLIENT + "_" + DownloadManager.ACTION_DOWNLOAD_PAUSE));
		// Lets the in-flight write stop, so the file length read next is the breakpoint.
		Thread.sleep(200);
		long breakPoint = first.length();
		// The pause must land inside segment 1, neither before it nor after it completed.
		assertTrue(breakPoint > 0 && breakPoint < SEG_BYTES);
		assertTrue(row(info).progress > 0);

		info.state = 1;
		access.updateDownloadInfo(info);
		// No delay on resume, so the rest downloads quickly.
		chunkDelayMs = 0;
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		waitFor(info, 2);
		// The resume asks for segment 1 from exactly the saved breakpoint.
		assertTrue(requests.toString(), requests.contains("/v/seg1.ts bytes=" + breakPoint + "-"));
		// Segment 0 was requested once in total, so it was not downloaded again on resume.
		assertEquals(requests.toString(), 1, requests.stream().filter(r -> r.startsWith("/v/seg0.ts")).count());
		assertArrayEquals(files.get("/v/seg1.ts"), Files.readAllBytes(first.toPath()));
	}

	@Test
	public void tasksWhoseIdsJoinToTheSameDigitsKeepTheirOwnFiles() throws Exception {
		// Ids 1 and 23 join to 123, as do 12 and 3; deleting the second task's files must leave
		// the first task's playlist.
		DownloadInfo first = enqueue(1, 23, hls());
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		File playlist = new File(waitFor(first, 2).fileLocation);
		files.put("/movie.mp4", bytes(8 * 1024, 7));
		DownloadInfo second = enqueue(12, 3, base + "/movie.mp4");
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		waitFor(second, 2);
		// as the cache centre deletes a cached row with its files
		access.deleteProgramSub(second, true);
		assertTrue(playlist.exists());
	}

	@Test
	public void deletingTheDownloadingRowStopsItAndRemovesFiles() throws Exception {
		// 200 ms across 16 chunks is about 3.2 s per segment, so the task is still downloading
		// when it is deleted.
		chunkDelayMs = 200;
		DownloadInfo info = enqueue(10, 1, hls());
		command(DownloadService.ACTION_DOWNLOAD_NEW_TASK);
		await("started", () -> new File(taskDir(info), "0.ts").exists());

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CachingFragment fragment = CachingFragment.newInstance();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "caching").commit();
		shadowOf(Looper.getMainLooper()).idle();
		// Acts as the user would: enters the selection state, selects row 0 and deletes it.
		fragment.setState();
		fragment.onItemClick(null, null, 0, 0);
		fragment.deleteSelectedItem();
		Intent[] started = new Intent[1];
		// The fragment sends its delete as a started-service intent, which is captured here and
		// forwarded through command.
		await("delete sent", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		command(started[0]);
		// Both the row and the task directory must be gone.
		await("deleted", () -> row(info) == null && !taskDir(info).exists());
	}
}
