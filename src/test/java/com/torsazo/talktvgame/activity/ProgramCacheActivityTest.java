/*
 * Walks from the program screen to the cache picker, picks two of three episodes, and checks the
 * rows in the download database and the service intent that is started. Game 1 alone has a
 * high-quality path, given relative to the store; Game 2 has only a plain video; Game 3 has no
 * page url.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinelibrary.core.DownloadService;
import com.torsazo.talktvdota2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** Choosing episodes of a program to cache queues them and starts the download service (DownloadServiceTest
 *  runs the downloads); the first is on the content server's files/ (the store keeps its address relative). */
public class ProgramCacheActivityTest extends BrowseTestBase {

	@Test
	public void chosenEpisodesAreQueuedInChosenQualityAndDownloadServiceStarted() throws Exception {
		// Only program 5 is stored; ProgramActivityTest.open builds its screen and waits for the
		// episodes to load.
		store("programs", "[{'id':5,'name':'Spring final'}]");
		store("videos", "[{'id':51,'programId':5,'name':'Game 1','play':[{'url':'http://v.example/51.html',"
				+ "'video':'http://v.example/51.mp4','videoPathHigh':'files/51-h.mp4'}]},"
				+ "{'id':52,'programId':5,'name':'Game 2','play':[{'url':'http://v.example/52.html','video':'http://v.example/52.mp4'}]},"
				+ "{'id':53,'programId':5,'name':'Game 3','play':[{'video':'http://v.example/53.mp4'}]}]");
		ProgramActivity program = ProgramActivityTest.open(5, "Spring final");
		shadowOf(program).clickMenuItem(R.id.action_cache);
		final ProgramCacheActivity cache = next(program, ProgramCacheActivity.class);
		final ListView episodes = (ListView) cache.findViewById(R.id.list_episode);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return episodes.getAdapter() != null;
			}
		});
		tapRow(episodes, 0);
		// Even with the toast, row 0 is still chosen: the rows read back below start with episode
		// 51 at its high-quality path.
		assertEquals(cache.getString(R.string.no_super_source), toast()); // super is the default quality
		tapRow(episodes, 1);
		shadowOf(cache).clickMenuItem(R.id.action_cache);

		// Rows come back in the order they were chosen; the relative files/51-h.mp4 is stored
		// prefixed with the content server's address and port.
		List<DownloadInfo> rows = new AccessDownload(cache).queryProgramSubByProgramId(5);
		assertEquals(2, rows.size());
		assertEquals(51, rows.get(0).subProgramId);
		assertEquals("http://127.0.0.1:" + server.getPort() + "/files/51-h.mp4", rows.get(0).initUrl);
		assertEquals(1, rows.get(0).state); // the one to download now, the other waits
		assertEquals(52, rows.get(1).subProgramId);
		assertEquals("http://v.example/52.mp4", rows.get(1).initUrl);
		assertEquals(0, rows.get(1).state);
		// The programName joins the program name and the episode name with a space.
		assertEquals("Spring final Game 2", rows.get(1).programName);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		Bundle bundle = start.getBundleExtra("bundle");
		assertEquals(3, bundle.getInt("action"));
		assertEquals("tvfan_dota2", bundle.getString("client"));
		assertEquals(cache.getString(R.string.cache_tips), toast());
	}
}
