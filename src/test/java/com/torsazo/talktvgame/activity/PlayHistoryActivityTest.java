/*
 * Checks the play history screen, opened from the main screen's action bar, against rows saved
 * through AccessProgram before each test. Tapping a row replays its own video as playType 2. The
 * play button replays the copy recorded in AccessDownload for the same program and sub-program as
 * playType 3, through LocalServerService. A row with a name opens its program. In edit mode rows
 * are ticked and deleted from both the list and the stored history.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torsazo.lighthttpserver.service.LocalServerService;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.talktv.videoplayer.dao.AccessProgram;
import com.torsazo.talktv.videoplayer.ui.PlayerActivity;
import com.torsazo.talktv2.bean.NetPlayData;
import com.torsazo.talktvdota2.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The play history from the action bar: replay, the cached copy, the program, edit and delete. */
public class PlayHistoryActivityTest extends BrowseTestBase {

	/**
	 * Kept by the test so the delete test can check what is left stored.
	 */
	private AccessProgram history;

	/**
	 * The rows are saved in this order, yet the list shows Clip (id 7) at position 0 and "Spring
	 * final" at position 1.
	 */
	@Before
	public void played() {
		history = new AccessProgram(RuntimeEnvironment.getApplication());
		history.save(row(8, 81, "Spring final", "Game 1"));
		history.save(row(7, 71, null, "Clip"));
	}

	private static NetPlayData row(int id, int subid, String name, String intro) {
		NetPlayData data = new NetPlayData();
		data.id = id;
		data.subid = subid;
		data.name = name;
		data.intro = intro;
		data.videoPath = "http://v.example/" + subid + ".mp4";
		data.url = "http://v.example/" + subid + ".html";
		data.dbposition = 30000;
		return data;
	}

	/**
	 * Sets up a fresh main screen and returns the screen opened by its action_history menu item.
	 */
	private static PlayHistoryActivity fromMainScreen() {
		SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_history);
		return next(main, PlayHistoryActivity.class);
	}

	@Test
	public void rowsReplayTheirVideoOrItsCachedCopyOrOpenTheirProgram() throws Exception {
		PlayHistoryActivity screen = fromMainScreen();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		View clip = list.getAdapter().getView(0, null, list);
		assertEquals("Clip", text(clip, R.id.intro));
		// Clip has a null name, so its name view is hidden.
		assertEquals(View.GONE, clip.findViewById(R.id.name).getVisibility());

		tapRow(list, 0);
		Intent play = nextIntent(screen);
		assertEquals("http://v.example/71.mp4", play.getStringExtra("videoPathN"));
		// A plain replay uses playType 2 and carries the row's subid.
		assertEquals(2, play.getIntExtra("playType", 0));
		assertEquals(71, play.getIntExtra("subProgramId", 0));

		// A download row with Clip's programId 7 and subProgramId 71, so the play button now uses
		// its fileLocation.
		DownloadInfo cached = new DownloadInfo();
		cached.programId = 7;
		cached.subProgramId = 71;
		cached.state = 2;
		cached.fileLocation = "http://localhost:38348/talktvoffline/7_71/game.flv";
		new AccessDownload(screen).save(cached);
		clip.findViewById(R.id.play).performClick();
		play = nextIntent(screen);
		assertEquals(cached.fileLocation, play.getStringExtra("videoPathN"));
		assertEquals(3, play.getIntExtra("playType", 0));
		// Starting the player with the playType 3 intent must start LocalServerService.
		Intent server = shadowOf(Robolectric.buildActivity(PlayerActivity.class, play).setup().get()).getNextStartedService();
		assertEquals(LocalServerService.class.getName(), server.getComponent().getClassName()); // it serves the copy
		assertEquals(LocalServerService.COMMAND_START, server.getBundleExtra("bundle").getInt("command"));

		// a named row opens its program; this one is no longer on the server, which the page says
		tapRow(list, 1);
		final ProgramActivity program = next(screen, ProgramActivity.class);
		// The program id 8 travels as a long in the bundle extra.
		assertEquals(8, program.getIntent().getBundleExtra("bundle").getLong("programId"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return program.findViewById(R.id.err_text).getVisibility() == View.VISIBLE;
			}
		});
		// While the error text shows, the main layout stays hidden.
		assertEquals(View.GONE, program.findViewById(R.id.base_layout).getVisibility());
	}

	@Test
	public void editDeletesTickedRowsUntilNoneIsLeft() {
		PlayHistoryActivity screen = fromMainScreen();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Edit shows the bottom bar; deleting with nothing ticked only shows a hint.
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());
		screen.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		assertEquals(screen.getString(R.string.history_delete_hint), toast());

		// The tap ticks Clip, so deleting leaves only "Spring final", both in the list and in the
		// store.
		tapRow(list, 0);
		screen.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Spring final", history.findAll().get(0).name);

		// Selecting all and then deleting empties the store and shows the no-history text.
		screen.findViewById(R.id.viewPager_bottom_menu_all).performClick();
		screen.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		assertEquals(0, history.findAll().size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nohistorytext).getVisibility());
	}
}
