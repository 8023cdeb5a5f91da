/*
 * Tests CacheActivity opened from the main screen's cache menu item. Rows are put straight into
 * the download table through AccessDownload, and files are written where the download service puts
 * them under external storage. One test checks the caching and cached lists against the table,
 * deletes a ticked cached row along with its folder, and plays a cached MP4 by starting
 * LocalServerService and reading the file back over HTTP. The other deletes two waiting rows after
 * the download thread pools are reset. openTable must run before each test to mount storage, open
 * the table and clear the caching list's static table.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.torsazo.lighthttpserver.service.LocalServerService;
import com.torsazo.offlinecache.fragment.CachingFragment;
import com.torsazo.offlinelibrary.core.DownloadManager;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.talktvdota2.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

/** The cache centre from the main screen: its two lists from the download table, Edit to tick and delete,
 *  and a cached MP4 played through the local file server. */
public class CacheActivityTest extends BrowseTestBase {

	/**
	 * Opened in openTable for each test; row() saves through it and the assertions query it.
	 */
	private AccessDownload table;

	/** A row of the download table: an episode of program 7. */
	private DownloadInfo row(int sub, int state, int progress, String fileLocation) {
		// Saves and returns a row of program 7, with state and progress as raw table values. The
		// tests use 3 with 40 for the paused caching row, 2 with 100 for rows the cached list
		// shows, and 0 with 0 for waiting rows.
		DownloadInfo info = new DownloadInfo();
		info.programId = 7;
		info.subProgramId = sub;
		// The name is derived from sub: sub 1 gives "Spring final Game 1", the text the caching
		// row shows.
		info.programName = "Spring final Game " + sub;
		info.state = state;
		info.progress = progress;
		info.fileLocation = fileLocation;
		table.save(info);
		return info;
	}

	/** A file of the episode's folder, as the download service writes it. */
	private static File written(int sub, String name, byte[] data) throws Exception {
		// For sub 2 and game.flv this is talktvoffline/7_2/game.flv under external storage, the
		// path the MP4 row's local URL names.
		File file = new File(Environment.getExternalStorageDirectory(), "talktvoffline/7_" + sub + "/" + name);
		// Creates the episode folder, so a later delete can be checked by the folder's absence.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.offline_listView);
	}

	@Before
	public void openTable() throws Exception {
		// Reports external storage as mounted before any file is written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		table = new AccessDownload(RuntimeEnvironment.getApplication());
		// the caching list keeps its table in a static, opened on an earlier test's app data; a new process has none
		Field stale = CachingFragment.class.getDeclaredField("accessDownload");
		// The field is private and static and outlives the application Robolectric builds for each
		// test, hence the reflective reset to null.
		stale.setAccessible(true);
		stale.set(null, null);
	}

	/**
	 * Clicks the cache action on a fresh main screen and builds the activity it starts, failing if
	 * that is not CacheActivity.
	 */
	private CacheActivity openCache() {
		SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_cache);
		return next(main, CacheActivity.class);
	}

	@Test
	public void listsTheTableDeletesTickedRowsAndPlaysACachedMp4ThroughTheLocalServer() throws Exception {
		row(1, 3, 40, null); // paused
		byte[] video = new byte[30000];
		new java.util.Random(1).nextBytes(video);
		// A fixed seed gives the same 30000 random bytes each run; the served copy must match them
		// byte for byte.
		written(2, "game.flv", video);
		// The MP4 row stores a local HTTP URL on port 38348 rather than a path, and the player is
		// handed that URL as is.
		DownloadInfo mp4 = row(2, 2, 100, "http://localhost:38348/talktvoffline/7_2/game.flv");
		// The HLS row stores the playlist's file path, so its deletion is checked on the parent
		// folder.
		DownloadInfo hls = row(3, 2, 100, written(3, "localgame.m3u8", "#EXTM3U\n0.ts\n".getBytes()).getPath());
		CacheActivity cache = openCache();
		ListView caching = list(cache.cachingFragment), cached = list(cache.cachedFragment);
		// Only the paused row is still caching; rows 2 and 3 both show under cached.
		assertEquals(1, caching.getAdapter().getCount());
		View paused = caching.getAdapter().getView(0, null, caching);
		assertEquals("Spring final Game 1", text(paused, R.id.name));
		assertEquals("40%", text(paused, R.id.progress_txt));
		assertEquals(2, cached.getAdapter().getCount());

		// Switches to the cached tab by tapping its title before entering edit mode.
		tapText(cache.getWindow().getDecorView(), cache.getString(R.string.cache_center_cached));
		shadowOf(cache).clickMenuItem(R.id.action_edit);
		assertEquals(View.VISIBLE, cache.findViewById(R.id.viewPager_bottom_menu).getVisibility());
		// Position 1 of the cached list is the HLS row, the one the checks below expect gone.
		tapRow(cached, 1);
		cache.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		// The delete completes asynchronously, so the test waits for the list to shrink before
		// checking the table and the folder.
		await(() -> cached.getAdapter().getCount() == 1);
		assertNull(table.queryCacheProgram(hls));
		assertFalse(new File(hls.fileLocation).getParentFile().exists());

		// A second Edit click leaves edit mode, so the next tap plays the row instead of ticking
		// it.
		shadowOf(cache).clickMenuItem(R.id.action_edit);
		tapRow(cached, 0);
		// A tap on the MP4 row starts LocalServerService first, then the player with the row's URL
		// and play type 3.
		Intent server = shadowOf(cache).getNextStartedService();
		assertEquals(LocalServerService.class.getName(), server.getComponent().getClassName());
		Intent play = nextIntent(cache);
		assertEquals("com.torsazo.talktv.videoplayer.ui.PlayerActivity", play.getComponent().getClassName());
		assertEquals(mp4.fileLocation, play.getStringExtra("url"));
		assertEquals(3, play.getIntExtra("playType", 0));
		// Binds and closes a probe socket on the service's port every 100 ms until the bind works,
		// rethrowing the BindException after 70 s.
		for (long end = System.currentTimeMillis() + 70000; ; Thread.sleep(100)) { // an earlier client socket of this run may hold the port in TIME_WAIT (60 s)
			try (ServerSocket free = new ServerSocket(LocalServerService.SOCKET_PORT)) {
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
		// The service is built from the start intent the cache screen sent and is given start id
		// 1.
		ServiceController<LocalServerService> local = Robolectric.buildService(LocalServerService.class, server).create()
				.startCommand(0, 1);
		try {
			byte[] served = null;
			// The server may still be opening its socket, so refused connections are retried up to
			// 100 times at 50 ms; any other failure ends the test.
			for (int i = 0; i < 100 && served == null; i++) {
				try (InputStream in = new URL(play.getStringExtra("url")).openStream()) {
					served = in.readAllBytes();
				} catch (java.net.ConnectException e) {
					Thread.sleep(50);
				}
			}
			assertArrayEquals(video, served);
		} finally {
			// Stops the service through the same bundle command, even when the read failed, so the
			// port is not left held for later tests.
			Bundle stop = new Bundle();
			stop.putInt("command", LocalServerService.COMMAND_STOP);
			local.withIntent(new Intent().putExtra("bundle", stop)).startCommand(0, 2);
		}
	}

	@Test
	public void afterAFreshStartTickedWaitingRowsAreDeleted() throws Exception {
		DownloadManager.shutdownThreadPools(); // a new process: no download service has run, so no pools yet
		// The SQL pool is cleared on its own, apart from shutdownThreadPools.
		DownloadManager.sqlThreadPool = null;
		DownloadInfo one = row(1, 0, 0, null), two = row(2, 0, 0, null); // waiting, left by an earlier run
		CacheActivity cache = openCache();
		ListView caching = list(cache.cachingFragment);
		assertEquals(2, caching.getAdapter().getCount());
		shadowOf(cache).clickMenuItem(R.id.action_edit);
		tapRow(caching, 0);
		tapRow(caching, 1);
		cache.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		// The delete completes asynchronously; the table is checked only once the list is empty.
		await(() -> caching.getAdapter().getCount() == 0);
		assertNull(table.queryCacheProgram(one));
		assertNull(table.queryCacheProgram(two));
	}
}
