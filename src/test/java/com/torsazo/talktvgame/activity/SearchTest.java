/*
 * Runs the search screen, reached through the main screen's menu fragment, against 26 programs
 * (Final 1 to Final 25 plus one named Other), two clips and two hot keywords. The first test
 * follows a hot keyword into the sectioned result list, opens a program and a clip from it, pages
 * the more-results screen to its end, then searches a keyword matching clips only. The second
 * checks the empty-keyword toast, then the failure toast after the content_server preference
 * points at a port where nothing listens.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktv.widget.StickyListHeadersListView;
import com.torsazo.talktvdota2.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Search: hot keywords, the two result sections, more results, a search with clips only, an empty keyword, no server. */
public class SearchTest extends BrowseTestBase {

	@Before
	public void fillStore() throws Exception {
		// Program 99, named Other, matches neither hot keyword; the loop adds ids 1 to 25, whose
		// names all contain Final.
		StringBuilder programs = new StringBuilder("[{'id':99,'name':'Other'}");
		for (int i = 1; i <= 25; i++) {
			programs.append(",{'id':").append(i).append(",'name':'Final ").append(i).append("'}");
		}
		store("programs", programs + "]");
		store("videos", "[{'id':21,'programId':1,'name':'Final clip','play':[{'url':'u21','video':'v21'}]},"
				+ "{'id':22,'programId':2,'name':'Final goal','play':[{'url':'u22','video':'v22'}]}]");
		store("keywords", "[{'name':'final'},{'name':'guide'}]");
	}

	@Test
	public void hotKeywordFindsProgramsAndClipsInSectionsWithMoreResults() throws Exception {
		SearchActivity search = openSearch();
		final GridView hot = (GridView) search.findViewById(R.id.ps_hot_key_grid);
		await(() -> hot.getVisibility() == View.VISIBLE && hot.getAdapter().getCount() == 2);
		hot.performItemClick(null, 0, 0);
		final StickyListHeadersListView list = (StickyListHeadersListView) search.findViewById(R.id.listView);
		// 12 rows: ten programs first, with row n being program n+1, then the two clips at rows 10
		// and 11; rows 0 and 10 carry their section header as child 0 and the row content as child
		// 1.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		ViewGroup first = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("Programs", text(first.getChildAt(0), R.id.search_row_title_type));
		assertEquals(View.VISIBLE, first.getChildAt(0).findViewById(R.id.search_row_title_more).getVisibility());
		ViewGroup clips = (ViewGroup) list.getAdapter().getView(10, null, list);
		assertEquals("Clips", text(clips.getChildAt(0), R.id.search_row_title_type));
		assertEquals("Final clip", text(clips.getChildAt(1), R.id.name));

		// Row 2 is Final 3, hence programId 3; row 11 is the second clip, whose video v22 becomes
		// videoPathN.
		tapRow(list, 2);
		assertEquals(3L, nextIntent(search).getBundleExtra("bundle").getLong("programId"));
		tapRow(list, 11);
		Intent play = nextIntent(search);
		assertEquals("com.torsazo.talktv.videoplayer.ui.PlayerActivity", play.getComponent().getClassName());
		assertEquals("v22", play.getStringExtra("videoPathN"));

		((ViewGroup) first.getChildAt(0)).getChildAt(0).performClick(); // "more" on the program header
		// The more link on the program header opens the programs-only result screen.
		MoreResultActivity more = next(search, MoreResultActivity.class);
		assertEquals("More programs", more.getTitle().toString());
		PullToRefreshListView pull = (PullToRefreshListView) more.findViewById(R.id.listView);
		final ListView rows = pull.getRefreshableView();
		// The list's adapter counts two views beyond the programs, so 12, 22 and 27 mean 10, 20
		// and 25 programs, and row 10 is the tenth program, Final 10.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 12);
		tapRow(rows, 10);
		assertEquals(10L, nextIntent(more).getBundleExtra("bundle").getLong("programId"));
		// Each pull-up loads one more page of ten programs.
		pullUp(pull);
		await(() -> rows.getAdapter().getCount() == 22);
		pullUp(pull);
		await(() -> rows.getAdapter().getCount() == 27); // all 25 programs
		pullUp(pull); // the next page holds none: the end of results
		await(() -> more.getString(R.string.data_load_over).equals(toast()));

		EditText input = (EditText) search.findViewById(R.id.ps_search_edit);
		input.setText("goal"); // clips only: the programs of "final" are not kept
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only Final goal matches, so the list holds one row with the Clips header and no program
		// section at all.
		await(() -> list.getAdapter().getCount() == 1);
		ViewGroup only = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("Clips", text(only.getChildAt(0), R.id.search_row_title_type));
		assertEquals("Final goal", text(only.getChildAt(1), R.id.name));
	}

	@Test
	public void emptyKeywordAsksForOneAndAFailedSearchSaysSo() throws Exception {
		SearchActivity search = openSearch();
		EditText input = (EditText) search.findViewById(R.id.ps_search_edit);
		// With the field empty, the search is refused with a toast.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Enter a keyword", toast());
		final GridView hot = (GridView) search.findViewById(R.id.ps_hot_key_grid);
		await(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 2); // searches queue behind it
		int closed;
		// Binds a free port and closes the socket at once, leaving a port with no listener, so the
		// next search's connection fails.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			closed = s.getLocalPort(); // no server there
		}
		// commit writes synchronously, so the new address is in place before the search fires.
		android.preference.PreferenceManager.getDefaultSharedPreferences(search).edit()
				.putString("content_server", "http://127.0.0.1:" + closed + "/").commit();
		input.setText("final");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> "Search failed".equals(toast()));
	}

	/**
	 * Opens search the way a user does, through the search entry of the fragment tagged "menu" on
	 * the main screen.
	 */
	private static SearchActivity openSearch() throws Exception {
		SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.menu_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.ps_search_edit)); // a device focuses this first field; Robolectric does not
		return search;
	}
}
