/*
 * Tests the caching-while-playing helper by serving HLS playlists and segments from a local JDK
 * HttpServer, which stands in for the remote source. Each test opens a programme through the
 * helper to get a localhost URL, then fetches the local playlist and its segments through that
 * URL. The helper's work happens in Android services, so runServices hands each started intent to
 * an instance that Robolectric builds. The handler records every remote path in fetched, and
 * holdUntilSeek makes segment replies wait. Tests call open() before segments(), and stop() runs
 * before the remote server is shut down.
 */
package com.torsazo.cachingwhileplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.torsazo.cachingwhileplaying.server.CachingWhilePlayingNanoHTTPD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Plays an HLS programme the way the player does, against a remote server made here. */
@RunWith(RobolectricTestRunner.class)
public class CachingWhilePlayingHelperTest {
	/**
	 * Each media playlist lists this many segments, and segments() asserts that the local playlist
	 * lists the same number.
	 */
	private static final int SEGS = 6;
	/**
	 * The server threads add to this list while the test thread reads it, so it is synchronized.
	 */
	private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The test thread sets this flag and the server thread reads it, so it is volatile.
	 */
	private volatile boolean holdUntilSeek;
	/**
	 * Keyed by service class name, so repeated intents for one class reach the same instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private Application app;
	private HttpServer remote;
	private String source;
	private CachingWhilePlayingHelper helper;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and source is then built from the port actually
		// bound.
		remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path under /vod/ is recorded. A .ts path returns "segment <path>", master.m3u8
		// names the variant low/index.m3u8, and any other path returns a media playlist of SEGS
		// 10-second entries. For example, /vod/low/index.m3u8 yields segments that resolve to
		// /vod/low/segN.ts.
		remote.createContext("/vod/", ex -> {
			String path = ex.getRequestURI().getPath();
			fetched.add(path);
			StringBuilder body = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
			if (path.endsWith(".ts")) {
				body = new StringBuilder("segment " + path);
				// while a seek is expected, a segment is answered only once the player asked for another
				for (int i = 0; holdUntilSeek && CachingWhilePlayingNanoHTTPD.curReqSegIndex == 0 && i < 200; i++) {
					try { Thread.sleep(50); } catch (InterruptedException e) { }
				}
				// Each segment reply is slowed by 200 ms, so downloads are still running when a
				// test seeks or stops.
				try { Thread.sleep(200); } catch (InterruptedException e) { }
			} else if (path.endsWith("master.m3u8")) {
				body = new StringBuilder("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow/index.m3u8\n");
			} else {
				for (int i = 0; i < SEGS; i++) body.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
				body.append("#EXT-X-ENDLIST\n");
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
		});
		remote.start();
		source = "http://127.0.0.1:" + remote.getAddress().getPort() + "/vod/index.m3u8";
	}

	@After
	public void tearDown() {
		// helper is null when no programme was opened, or when the test already stopped it and
		// cleared the field.
		if (helper != null) stop();
		remote.stop(0);
	}

	/** What the player does before playing: the helper, a record if none, the local URL. */
	private String open() throws Exception {
		helper = new CachingWhilePlayingHelper(app);
		runServices();
		// On the second open in the first test the record already exists, so it is not created
		// again.
		if (!helper.querryProgramExist("12", 3, source)) helper.createCachingWhilePlayingInfo("12", 3, source);
		assertTrue(helper.querryProgramExist("12", 3, source));
		String url = helper.getCachingWhilePlayingUrl("12", 3, source);
		assertTrue(url, url.startsWith("http://localhost:38347/") && url.endsWith(".m3u8"));
		// Polls up to 51 times at 100 ms intervals, about 5 s, until the local server accepts
		// connections.
		for (int i = 0; !open(38347); i++) { if (i > 50) fail("no local server"); Thread.sleep(100); }
		return url;
	}

	/** The segment URLs of the local playlist. */
	private List<String> segments(String url) throws Exception {
		List<String> segs = new ArrayList<>();
		// Lines not starting with # are segment URIs, resolved against the playlist URL so
		// relative names become absolute local URLs.
		for (String line : get(url).split("\n")) if (!line.startsWith("#")) segs.add(new URL(new URL(url), line).toString());
		assertEquals(SEGS, segs.size());
		return segs;
	}

	private void stop() {
		helper.stopCachingPools();
		helper.stopCachingLocalServerService();
		runServices();
	}

	@Test
	public void playsThroughLocalServerWhileCachingThenFromCacheWithRecord() throws Exception {
		String url = open();
		List<String> segs = segments(url);
		for (int i = 0; i < SEGS; i++) assertEquals("segment /vod/seg" + i + ".ts", get(segs.get(i)));
		// SEGS segments plus one playlist means each remote path was fetched exactly once while
		// playing through the local server.
		assertEquals(SEGS + 1, fetched.size());
		stop();
		// With the remote server gone, the second play can succeed only from the cache.
		remote.stop(0);

		// a second play of the programme, which has a record now, needs no remote server
		assertEquals(url, open());
		segs = segments(url);
		for (int i = 0; i < SEGS; i++) assertEquals("segment /vod/seg" + i + ".ts", get(segs.get(i)));
		// The test expects -1 once every segment is cached.
		assertEquals(-1f, helper.getCachedPercent(15), 0f);
		helper.deleteFile();
		// deleteFile must remove the directory that held the cached playlist on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), new URL(url).getPath()).getParentFile().exists());
	}

	@Test
	public void seekAheadDownloadsFromTheRequestedSegment() throws Exception {
		// Set before opening, so segment 0 is held until the player asks for another segment.
		holdUntilSeek = true;
		List<String> segs = segments(open());
		helper.seekService();
		// Delivers the seek intent to the service.
		runServices();
		assertEquals("segment /vod/seg4.ts", get(segs.get(4)));
		// The download jumped from segment 0 to the requested segment rather than walking through
		// 1, 2 and 3.
		assertFalse(fetched.toString(), fetched.contains("/vod/seg1.ts"));
		// from 15 s, the first segment not cached starts at 10 s
		assertEquals(10f, helper.getCachedPercent(15), 0f);
	}

	@Test
	public void masterPlaylistPlaysItsRelativeVariant() throws Exception {
		// The relative variant low/index.m3u8 resolves under /vod/.
		source = source.replace("index.m3u8", "master.m3u8");
		List<String> segs = segments(open());
		assertEquals("segment /vod/low/seg0.ts", get(segs.get(0)));
	}

	@Test
	public void stopEndsServerAndDownloads() throws Exception {
		segments(open());
		stop();
		// After stop, the local server's port refuses connections.
		assertFalse(open(38347));
		Thread.sleep(1500);
		// Within 1.5 s of stopping, the last segment was never requested.
		assertFalse(fetched.toString(), fetched.contains("/vod/seg" + (SEGS - 1) + ".ts"));
		// Cleared so tearDown does not stop the helper a second time.
		helper = null;
	}

	/** Robolectric starts no services itself: each intent the app sent goes to its one instance. */
	@SuppressWarnings("unchecked")
	private void runServices() {
		Intent intent;
		// Drains every pending started-service intent.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				try {
					// create() runs onCreate once, for the first intent of each class.
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			// Delivered directly with flags and startId 0.
			services.get(name).get().onStartCommand(intent, 0, 0);
		}
	}

	/**
	 * Returns true when a TCP connection to the loopback port succeeds.
	 */
	private static boolean open(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter reads the whole stream as one token, and an empty body gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
