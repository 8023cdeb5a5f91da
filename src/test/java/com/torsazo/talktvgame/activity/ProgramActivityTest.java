/*
 * Drives the program screen under Robolectric against JSON collections written through the base
 * class's store helper: one column with two programs, two episodes of program 5, one user and a
 * matching session. Each test either reaches the screen from the main screen's recommend page or
 * builds it directly through open. It then waits for the episode list or error text, taps rows or
 * menu items, and checks the intent started, the toast shown, or the chases collection written
 * back. The before step logs user 1 in through the shared current-user object, and the after step
 * clears it.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torsazo.talktv.videoplayer.ui.PlayerActivity;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** A program from the main screen, its episodes, playing one, the favourite, caching. */
public class ProgramActivityTest extends BrowseTestBase {

	@Before
	public void fillStore() throws Exception {
		store("columns", "[{'id':1,'name':'Finals','picType':3,'type':1}]");
		// Program 5 carries the short intro the page shows; program 6 has no episodes and is never
		// opened here.
		store("programs", "[{'id':5,'columnId':1,'name':'Spring final','shortIntro':'Best of five','topicId':9},"
				+ "{'id':6,'columnId':1,'name':'Spring semi'}]");
		// Both episodes of program 5 have a page url and a video address; the first test expects
		// the second episode's pair in the play intent.
		store("videos", "[{'id':51,'programId':5,'name':'Game 1','play':[{'url':'http://v.example/51.html','video':'http://v.example/51.mp4'}]},"
				+ "{'id':52,'programId':5,'name':'Game 2','play':[{'url':'http://v.example/52.html','video':'http://v.example/52.mp4'}]}]");
		store("users", "[{'id':1,'userName':'ann'}]");
		// The session row links session s1 to user 1, the same session id login then sets on the
		// client.
		store("sessions", "[{'sessionId':'s1','jsession':'j1','userId':1}]");
		login(1, "s1");
	}

	@After
	public void logOut() {
		// Resets the shared current user to id 0 with no session, so the next test does not
		// inherit this login.
		login(0, null);
	}

	/**
	 * Writes straight into the object getCurretnUser returns, putting the same string in both
	 * sessionId and jsession; id 0 with null is the logged-out state
	 * favouriteWithoutLoginShowsServersRefusal uses.
	 */
	static void login(int userId, String session) {
		UserInfo.getCurretnUser().userId = userId;
		UserInfo.getCurretnUser().sessionId = session;
		UserInfo.getCurretnUser().jsession = session;
	}

	/** The program page opened with the bundle the other screens send, after its episodes loaded. */
	static ProgramActivity open(long programId, String name) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putLong("programId", programId);
		bundle.putString("programName", name);
		// The extras sit in a nested Bundle under the key "bundle", the same shape the cache tests
		// read back from the intents this screen sends.
		Intent intent = new Intent().putExtra("bundle", bundle);
		final ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
		// Loading runs asynchronously, so the wait ends on either outcome: the episode list
		// getting an adapter or the error text becoming visible.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) program.findViewById(R.id.jishu)).getAdapter() != null
						|| program.findViewById(R.id.err_text).getVisibility() == View.VISIBLE;
			}
		});
		return program;
	}

	@Test
	public void recommendPageOpensProgramWhoseEpisodeTapPlaysWithTheEpisodeList() throws Exception {
		// Starts from the real main screen and waits until the recommend page has added at least
		// one column view before searching it.
		final SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) main.findViewById(R.id.contentlayout)).getChildCount() > 0;
			}
		});
		// Clicks the view under contentlayout whose tag Bundle names "Spring final"; the activity
		// that click starts is then taken by next.
		tapTagged(main.findViewById(R.id.contentlayout), "Spring final");
		final ProgramActivity program = next(main, ProgramActivity.class);
		final ListView episodes = (ListView) program.findViewById(R.id.jishu);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return episodes.getAdapter() != null;
			}
		});
		// The title and name come from program 5's row, and its short intro appears in the field
		// with id director.
		assertEquals("Spring final", program.getTitle().toString());
		assertEquals("Spring final", text(program, R.id.programName));
		assertEquals("Best of five", text(program, R.id.director));
		assertEquals(2, episodes.getAdapter().getCount());

		// Row 1 is Game 2, so the extras below all refer to episode 52: its mp4 as videoPathN, its
		// html page as url, subList holding both episodes and mPosition the tapped row's index.
		tapRow(episodes, 1);
		Intent play = nextIntent(program);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://v.example/52.mp4", play.getStringExtra("videoPathN"));
		assertEquals("http://v.example/52.html", play.getStringExtra("url"));
		assertEquals(2, play.getIntExtra("playType", 0));
		assertEquals(5, play.getIntExtra("programId", 0));
		assertEquals(52, play.getIntExtra("subProgramId", 0));
		assertEquals("Spring final", play.getStringExtra("programName"));
		assertEquals("Game 2", play.getStringExtra("title"));
		assertEquals(2, ((ArrayList<?>) play.getSerializableExtra("subList")).size());
		assertEquals(1, play.getIntExtra("mPosition", -1));
	}

	@Test
	public void episodeWithoutAddressIsListedAndCannotBePlayed() throws Exception {
		// Replaces the videos: Game 1 has no play entry at all and Game 2 has a video but no url,
		// yet both rows are listed.
		store("videos", "[{'id':51,'programId':5,'name':'Game 1'},{'id':52,'programId':5,'name':'Game 2','play':[{'video':'http://v.example/52.mp4'}]}]");
		ProgramActivity program = open(5, "Spring final");
		ListView episodes = (ListView) program.findViewById(R.id.jishu);
		assertEquals(2, episodes.getAdapter().getCount());
		// Tapping the row without a play entry shows video_play_err and starts nothing, so
		// nextIntent returns null.
		tapRow(episodes, 0);
		assertEquals(program.getString(R.string.video_play_err), toast());
		assertNull(nextIntent(program));
	}

	@Test
	public void favouriteAddsProgramToUsersChaseListOnceLoadedAndCacheOpensEpisodePicker() throws Exception {
		final ProgramActivity program = open(5, "Spring final");
		// The favourite request completes in the background, so the test waits for the opt_success
		// toast before reading the store.
		assertTrue(shadowOf(program).clickMenuItem(R.id.action_favourate));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return program.getString(R.string.opt_success).equals(toast());
			}
		});
		// The first row the favourite wrote to chases must carry the program id that was opened.
		assertEquals(5, new JSONArray(read("chases")).getJSONObject(0).getInt("programId"));

		// The cache item opens ProgramCacheActivity, with the program id in the same nested bundle
		// shape.
		assertTrue(shadowOf(program).clickMenuItem(R.id.action_cache));
		Intent cache = nextIntent(program);
		assertEquals(ProgramCacheActivity.class.getName(), cache.getComponent().getClassName());
		assertEquals(5, cache.getBundleExtra("bundle").getLong("programId"));
	}

	@Test
	public void favouriteWithoutLoginShowsServersRefusal() throws Exception {
		// The user is logged out before the screen is built, so the favourite request goes without
		// a session.
		login(0, null);
		final ProgramActivity program = open(5, "Spring final");
		shadowOf(program).clickMenuItem(R.id.action_favourate);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return toast() != null;
			}
		});
		// The toast is the server's own refusal text, shown as is; chases.json is never created,
		// which read reports as an empty string.
		assertEquals("please log in", toast());
		assertEquals("", read("chases"));
	}

	/** Taps the program picture of the recommend page: its tag is the bundle of the program. */
	private static boolean tapTagged(View v, String name) {
		// A view matches when its tag is a Bundle whose "name" equals the wanted name, and the
		// method returns performClick's result.
		if (v.getTag() instanceof Bundle && name.equals(((Bundle) v.getTag()).getString("name"))) {
			return v.performClick();
		}
		// Searches depth-first and stops at the first match; a view that is not a ViewGroup skips
		// the loop and yields false.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tapTagged(((ViewGroup) v).getChildAt(i), name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the collection file straight from the folder dir points at, returning an empty string
	 * when no such file exists, such as chases before any favourite.
	 */
	private String read(String collection) throws Exception {
		java.io.File f = new java.io.File(dir.getRoot(), collection + ".json");
		return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}
}
