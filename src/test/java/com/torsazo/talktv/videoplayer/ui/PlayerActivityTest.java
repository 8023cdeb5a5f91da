/*
 * Drives PlayerActivity under Robolectric against a ContentServer that runs on a free port over a
 * temporary folder holding one program, id 5. Before each test, the "content_server" preference is
 * pointed at that server. Each test builds player intents with episode(), sometimes adding an
 * episode list from episodes(). It then checks what the VideoView was given, the history rows
 * AccessProgram reads back, the intents the player starts next, and the service requests it sends,
 * which commands() drains. The play count is read from the store file itself, so the first test
 * polls the main looper and the clock until the server has written it.
 */
package com.torsazo.talktv.videoplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktv.videoplayer.R;
import com.torsazo.talktv.videoplayer.dao.AccessProgram;
import com.torsazo.talktv2.bean.JiShuData;
import com.torsazo.talktv2.bean.NetPlayData;
import com.torsazo.talktvgame.utils.CommonUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player plays what it is given, counts the play, keeps the position, steps through episodes. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	/**
	 * A fresh folder per test, so each test's store starts from the single program written in
	 * startServer and sees no other test's files.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Started in startServer and stopped in stopServer, one per test.
	 */
	private ContentServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// One program whose id 5 and name match what episode() passes, so the reported play lands
		// on this row and playCountIs reads it at index 0.
		Files.write(new File(dir.getRoot(), "programs.json").toPath(), "[{\"id\":5,\"name\":\"Spring final\"}]".getBytes("UTF-8"));
		// start(0) lets the server pick a free port; getPort then gives the one chosen, which goes
		// into the preference.
		server = new ContentServer(dir.getRoot()).start(0);
		// commit writes the preference synchronously, so an activity built later in the test reads
		// this address.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("content_server", "http://127.0.0.1:" + server.getPort() + "/").commit();
	}

	@After
	public void stopServer() {
		// Frees the port even when a test fails, since @After runs either way.
		server.stop();
	}

	private static Intent episode(String address, int playType, int subId, String title) {
		return CommonUtils.getPlayerIntent(RuntimeEnvironment.getApplication(), "http://v.example/" + subId + ".html",
				address, "", "", playType, 5, subId, "Spring final", title, "p.jpg");
	}

	/** Episodes 51 and 52, "Game 1" and "Game 2", each with one address: prefix + id + suffix. */
	private static ArrayList<JiShuData> episodes(String prefix, String suffix) {
		ArrayList<JiShuData> list = new ArrayList<JiShuData>();
		for (int id = 51; id <= 52; id++) {
			JiShuData e = new JiShuData();
			e.id = id;
			e.name = "Game " + (id - 50);
			NetPlayData play = new NetPlayData();
			play.videoPath = prefix + id + suffix;
			e.netPlayDatas = new ArrayList<NetPlayData>();
			e.netPlayDatas.add(play);
			list.add(e);
		}
		return list;
	}

	/**
	 * The shadow of this view records the URI the player set and the position it was seeked to.
	 */
	private static VideoView video(PlayerActivity player) {
		return (VideoView) player.findViewById(R.id.video_view);
	}

	@Test
	public void playsAddressCountsThePlayAndNextTimeResumesWhereItWasLeft() throws Exception {
		// On-demand play (type 2) of a plain MP4, episode 51 of program 5.
		Intent intent = episode("http://v.example/51.mp4", 2, 51, "Game 1");
		ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		VideoView video = video(first.get());
		// The MP4 address reaches the VideoView unchanged, unlike on-demand HLS, which goes
		// through the local caching server.
		assertEquals("http://v.example/51.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		// The title bar joins the program name and episode title with a space.
		assertEquals("Spring final Game 1", ((TextView) first.get().findViewById(R.id.title)).getText().toString());
		// Without a subList extra there is no episode to step to, so the next button stays hidden.
		assertEquals(View.GONE, first.get().findViewById(R.id.player_next_btn).getVisibility());
		// The server writes the count on its own thread. The loop therefore alternates 50 ms of
		// shadow main-looper time, delayed messages included, with a 10 ms real sleep, for up to
		// 30 s of wall time; the assertion after it reports a timeout.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !playCountIs(1);) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(playCountIs(1));

		// Seeking to 30000 ms before teardown sets the position the history row must record.
		video.seekTo(30000);
		// Pause, stop and destroy run in the order Android calls them; the history row must exist
		// once destroy returns.
		first.pause().stop().destroy();
		// There is one row for the one episode played: the program name goes in name and the
		// episode title in intro.
		List<NetPlayData> history = new AccessProgram(app).findAll();
		assertEquals(1, history.size());
		assertEquals("Spring final", history.get(0).name);
		assertEquals("Game 1", history.get(0).intro);
		assertEquals(30000, history.get(0).dbposition);

		// The same intent, opened again, resumes at the stored 30000 ms rather than at 0.
		PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		assertEquals(30000, video(again).getCurrentPosition());
	}

	/**
	 * Reads programs.json straight from the folder and compares the first program's playCount.
	 * optInt yields 0 while the field is absent, so before any play the count reads as 0.
	 */
	private boolean playCountIs(int n) throws Exception {
		byte[] programs = Files.readAllBytes(new File(dir.getRoot(), "programs.json").toPath());
		return new JSONArray(new String(programs, "UTF-8")).getJSONObject(0).optInt("playCount") == n;
	}

	@Test
	public void previousAndNextStepThroughTheEpisodeListUntilItEnds() throws Exception {
		// Two episodes, 51 and 52, both plain MP4 addresses.
		ArrayList<JiShuData> list = episodes("http://v.example/", ".mp4");
		// A stored position of 9000 ms for episode 52 of program 5, used to show that a switch to
		// that episode ignores it.
		NetPlayData watched = new NetPlayData();
		watched.id = 5;
		watched.subid = 52;
		watched.dbposition = 9000;
		new AccessProgram(app).save(watched);

		// Opened at the first episode, mPosition 0, so previous has nothing before it.
		Intent intent = episode("http://v.example/51.mp4", 2, 51, "Game 1").putExtra("subList", list).putExtra("mPosition", 0);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		player.findViewById(R.id.player_pre_btn).performClick();
		// At index 0, previous only shows a toast and starts nothing.
		assertEquals(player.getString(R.string.try_live_first), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(player).getNextStartedActivity());

		player.findViewById(R.id.player_next_btn).performClick();
		// Next finishes this player and starts one for the episode at mPosition 1, carrying its
		// address, its id and its name as the title.
		assertTrue(player.isFinishing());
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals("http://v.example/52.mp4", next.getStringExtra("videoPathN"));
		assertEquals(52, next.getIntExtra("subProgramId", 0));
		assertEquals("Game 2", next.getStringExtra("title"));
		assertEquals(1, next.getIntExtra("mPosition", 0));

		// opened by the switch, the episode starts at its beginning, not at the stored 9 s
		ActivityController<PlayerActivity> switched = Robolectric.buildActivity(PlayerActivity.class, next).setup();
		PlayerActivity second = switched.get();
		assertEquals("http://v.example/52.mp4", shadowOf(video(second)).getVideoURIString());
		assertEquals(0, video(second).getCurrentPosition());
		second.findViewById(R.id.player_next_btn).performClick();
		// At the last index, next shows a toast and keeps the screen, unlike the step from 51.
		assertEquals(second.getString(R.string.try_live_last), ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());

		// played to its end, the player closes and the next play starts over
		shadowOf(video(second)).getOnCompletionListener().onCompletion(null);
		// Completion alone finishes the player, without any button press.
		assertTrue(second.isFinishing());
		// Pausing writes the position; after completion, find for the watched row reads 0 in place
		// of the 9000 saved earlier.
		switched.pause();
		assertEquals(0, new AccessProgram(app).find(watched));
	}

	@Test
	public void onDemandHlsPlaysThroughCachingServerWhichStopsWithThePlayer() throws Exception {
		// Port 9 on loopback: only the address handed to the VideoView is checked, so this source
		// never has to answer.
		String source = "http://127.0.0.1:9/vod/index.m3u8";
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, episode(source, 2, 51, "Game 1")).setup();
		String played = shadowOf(video(player.get())).getVideoURIString();
		// On-demand HLS plays from a local address on port 38347 ending in .m3u8, not from the
		// source; the message shows the address on failure.
		assertTrue(played, played.startsWith("http://localhost:38347/") && played.endsWith(".m3u8"));
		// Setup sends exactly these two requests, in this order. commands() also empties the
		// queue, so the next check sees only later ones.
		assertEquals("[action 9, command 1]", commands().toString());
		player.pause().stop().destroy();
		// Teardown sends two more, which the test name reads as the caching server stopping with
		// the player.
		assertEquals("[action 8, command 2]", commands().toString());

		// a live playlist is played as it is, and leaves no history
		ActivityController<PlayerActivity> live = Robolectric.buildActivity(PlayerActivity.class, episode(source, 1, 0, "Live")).setup();
		// Type 1 keeps the source address and sends no service request.
		assertEquals(source, shadowOf(video(live.get())).getVideoURIString());
		assertTrue(commands().isEmpty());
		live.pause().stop().destroy();
		// Still one history row, from the on-demand play, so the live play added none.
		assertEquals(1, new AccessProgram(app).findAll().size());
	}

	@Test
	public void switchingHlsEpisodesKeepsTheCachingServerAndNamesTheEpisodesProgram() throws Exception {
		ArrayList<JiShuData> list = episodes("http://127.0.0.1:9/vod/", ".m3u8");
		// Gives the episodes different programs, 5 and 6, so the next intent is checked for the
		// program of the episode it opens rather than the current one.
		for (int i = 0; i < 2; i++) {
			NetPlayData play = list.get(i).netPlayDatas.get(0);
			play.id = i == 0 ? 5 : 6;
			play.name = i == 0 ? "Spring final" : "Autumn final";
		}
		Intent intent = episode(list.get(0).netPlayDatas.get(0).videoPath, 2, 51, "Game 1").putExtra("subList", list).putExtra("mPosition", 0);
		ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		// Drains the requests sent by the first player's setup, so the final check sees only those
		// from the switch and the teardown.
		commands();
		first.get().findViewById(R.id.player_next_btn).performClick();
		Intent next = shadowOf(first.get()).getNextStartedActivity();
		// programId and programName come from the next episode's own play entry.
		assertEquals(6, next.getIntExtra("programId", 0));
		assertEquals("Autumn final", next.getStringExtra("programName"));
		// The second player is set up before the first is torn down, so the requests checked below
		// interleave the two.
		Robolectric.buildActivity(PlayerActivity.class, next).setup();
		first.pause().stop().destroy();
		// the old player stops its downloads before the new one starts, and leaves the server running
		assertEquals("[action 8, action 9, command 1]", commands().toString());
	}

	/** The requests sent to the caching services since the last call. */
	private List<String> commands() {
		// Each recorded service start is taken once, so a second call returns only requests sent
		// since the last one.
		List<String> sent = new ArrayList<String>();
		// getNextStartedService removes and returns the oldest recorded start, and returns null
		// once none remain.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			// A request may carry action, command or both. Each is read as an int from the
			// "bundle" extra and listed as key plus value, action first; a bundle with neither
			// adds nothing.
			for (String key : new String[] {"action", "command"}) {
				if (i.getBundleExtra("bundle").containsKey(key)) {
					sent.add(key + " " + i.getBundleExtra("bundle").getInt(key));
				}
			}
		}
		return sent;
	}
}
