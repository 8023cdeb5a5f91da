/*
 * Tests CollectionActivity opened from the user panel's favourites entry, with user 1 logged in
 * under session s1 and a chases collection of n favourites written to the store. The list holds a
 * header and a footer besides its rows, so row counts compare getCount() minus 2. The tests page
 * through twelve favourites ten at a time, open a program from a row, delete the last favourite
 * first with the login cleared and then restored, and press select-all on an empty list. Login is
 * set through ProgramActivityTest.login before each test and cleared after.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.CollectionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The user's favourites from the user panel: pages of ten, the program, deleting. */
public class CollectionActivityTest extends BrowseTestBase {

	/**
	 * A stored user and session matching the login that follows.
	 */
	@Before
	public void loggedIn() throws Exception {
		store("users", "[{'id':1,'userName':'ann'}]");
		store("sessions", "[{'sessionId':'s1','jsession':'j1','userId':1}]");
		ProgramActivityTest.login(1, "s1");
	}

	@After
	public void logOut() {
		// Clears the login so it does not carry into other tests.
		ProgramActivityTest.login(0, null);
	}

	/**
	 * Writes n favourites for user 1. Favourite i has program id 100 + i and name P + i, so i 1
	 * gives program 101 "P1"; n 0 writes an empty array.
	 */
	private void favourites(int n) throws Exception {
		StringBuilder chases = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			// The comma goes before every entry but the first.
			chases.append(i > 1 ? "," : "").append("{'userId':1,'programId':").append(100 + i).append(",'programName':'P").append(i).append("'}");
		}
		store("chases", chases.append("]").toString());
	}

	/** The favourites as the user panel opens them, once n rows show (the list's header and footer not counted). */
	private static CollectionActivity fromUserPanel(final int n) throws Exception {
		SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		main.findViewById(R.id.myZhuiju).performClick();
		CollectionActivity screen = next(main, CollectionActivity.class);
		final ListView list = rows(screen);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The null check covers the time before the adapter is attached; the 2 subtracted
				// is the header and footer.
				return list.getAdapter() != null && list.getAdapter().getCount() - 2 == n;
			}
		});
		return screen;
	}

	private static ListView rows(CollectionActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
	}

	@Test
	public void userPanelOpensFavouritesTenAtATimeAndARowOpensItsProgram() throws Exception {
		// Twelve favourites: ten on the first page and two more after a pull up.
		favourites(12);
		final CollectionActivity screen = fromUserPanel(10);
		pullUp((PullToRefreshListView) screen.findViewById(R.id.listView));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(screen).getAdapter().getCount() - 2 == 12;
			}
		});
		// After the second page, the screen reports the end of the data with this toast.
		assertEquals(screen.getString(R.string.data_load_over), toast());

		// Position 1 skips the header and is favourite P1.
		tapRow(rows(screen), 1);
		ProgramActivity program = next(screen, ProgramActivity.class);
		// The program id arrives as a long in the bundle extra.
		assertEquals(101, program.getIntent().getBundleExtra("bundle").getLong("programId"));
		assertEquals("P1", program.getIntent().getBundleExtra("bundle").getString("programName"));
	}

	@Test
	public void deletingTheLastFavouriteEmptiesTheListOnlyWhenTheServerAgrees() throws Exception {
		favourites(1);
		final CollectionActivity screen = fromUserPanel(1);
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		// Delete with nothing ticked only shows a hint.
		screen.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		assertEquals(screen.getString(R.string.history_delete_hint), toast());

		tapRow(rows(screen), 1);
		// Logged out, the delete fails: the failure toast shows and the list keeps header, row and
		// footer, 3 in all.
		ProgramActivityTest.login(0, null);
		screen.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.cancel_failed).equals(toast());
			}
		});
		assertEquals(3, rows(screen).getAdapter().getCount());

		// The row is still ticked, so with the login restored the same delete succeeds and only
		// the header and footer remain.
		ProgramActivityTest.login(1, "s1");
		screen.findViewById(R.id.viewPager_bottom_menu_delete).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(screen).getAdapter().getCount() == 2;
			}
		});
		assertEquals(screen.getString(R.string.opt_success), toast());

		// a refresh finds none left on the server either
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		// Edit mode was left first. The pull down then reloads from the server, which has no
		// favourites left, so the error text shows the empty message.
		pullDown((PullToRefreshListView) screen.findViewById(R.id.listView));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.err_text).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(screen.getString(R.string.no_backup), text(screen, R.id.err_text));
	}

	@Test
	public void selectAllWithNoFavouritesTicksNothingAndKeepsTheScreen() throws Exception {
		// An empty chases array, so the screen shows its error text instead of rows.
		favourites(0);
		SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		main.findViewById(R.id.myZhuiju).performClick();
		final CollectionActivity screen = next(main, CollectionActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.err_text).getVisibility() == View.VISIBLE;
			}
		});
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		screen.findViewById(R.id.viewPager_bottom_menu_all).performClick();
		// After the press, the label must read cancel_all1, which the test name takes as nothing
		// ticked with the screen kept open.
		assertEquals(screen.getString(R.string.cancel_all1), text(screen, R.id.viewPager_bottom_menu_all));
	}
}
