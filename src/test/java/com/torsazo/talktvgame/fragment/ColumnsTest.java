/*
 * Robolectric tests of column pages: the paged column lists opened from the left menu, the
 * attribute column's grouped rows, the recommend page's column title, and the retry text shown
 * when the server cannot be reached. Using helpers from BrowseTestBase, each test opens a page
 * with openMenuRow, waits with await for replies to fill the views, then taps rows or text and
 * checks the next intent. fillStore gives column 101 25 programs and sub-column 7 (under column
 * 102) 6 more, so list sizes can be predicted. A test may rewrite a store file and open the page
 * again to see new data.
 */
package com.torsazo.talktvgame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.BrowseTestBase;
import com.torsazo.talktvgame.activity.ColumnActivity;
import com.torsazo.talktvgame.activity.ProgramActivity;

import org.junit.Before;
import org.junit.Test;

/** Columns: the left menu's column pages, the attribute column, the recommend page's column title. */
public class ColumnsTest extends BrowseTestBase {

	@Before
	public void fillStore() throws Exception {
		StringBuilder programs = new StringBuilder("[");
		for (int i = 1; i <= 31; i++) { // 25 in column 101, 6 in attribute group 7
			programs.append(i > 1 ? "," : "").append("{'id':").append(i).append(",'columnId':").append(i <= 25 ? 101 : 7)
					.append(",'name':'P").append(i).append("','updateName':'Part ").append(i).append("'}");
		}
		store("programs", programs + "]");
		store("subcolumns", "[{'id':7,'columnId':102,'name':'Interviews'}]");
		store("columns", "[{'id':101,'name':'Highlights','picType':3,'type':1}]");
	}

	@Test
	public void columnPagesTwentyAtATimeToItsLastPageAndOpensAProgram() throws Exception {
		ColumnFragment page = (ColumnFragment) openMenuRow(R.string.menu_one, "101");
		final PullToRefreshListView ptr = (PullToRefreshListView) page.getView().findViewById(R.id.ptrListView);
		final ListView list = ptr.getRefreshableView();
		// Twenty rows means the first page holds 20 of the column's 25 programs.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22); // the pull header, 20 rows and the pull footer
		// Adapter position 0 is the pull header, so position 20 is program 20.
		assertEquals("Part 20", text(list.getAdapter().getView(20, null, list), R.id.update));
		// BOTH keeps pulling up enabled while more pages may follow.
		assertEquals(Mode.BOTH, ptr.getMode());
		pullUp(ptr);
		// The second page adds the remaining 5 programs: 22 + 5 = 27.
		await(() -> list.getAdapter().getCount() == 27);
		pullUp(ptr);
		// A third pull finds nothing more, shows "That is all" and turns pulling up off.
		await(() -> "That is all".equals(toast()));
		assertEquals(Mode.PULL_FROM_START, ptr.getMode());

		// Position 2 is the second program row, P2 with id 2, after the header.
		tapRow(list, 2);
		Intent intent = nextIntent(page.getActivity());
		assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2L, intent.getBundleExtra("bundle").getLong("programId"));
		assertEquals("P2", intent.getBundleExtra("bundle").getString("programName"));
	}

	@Test
	public void columnLeftBeforeItsReplyLoadsWhenShownAgain() throws Exception {
		ColumnFragment tutorials = (ColumnFragment) openMenuRow(R.string.menu_three, "103");
		FragmentManager fm = tutorials.getFragmentManager();
		View menu = fm.findFragmentByTag("menu").getView();
		tapText(menu, tutorials.getString(R.string.menu_one));
		fm.executePendingTransactions(); // Highlights shown, its load about to start
		// Switches away again before Highlights' reply has arrived.
		tapText(menu, tutorials.getString(R.string.menu_three));
		final ColumnFragment page = (ColumnFragment) fm.findFragmentByTag("101");
		await(() -> page.needLoadData); // its reply came after it was left
		tapText(menu, tutorials.getString(R.string.menu_one));
		// The page's view is created again once it is shown.
		await(() -> page.getView() != null);
		final ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.ptrListView)).getRefreshableView();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
	}

	@Test
	public void attributeColumnShowsGroupsInRowsOfFive() throws Exception {
		AttributeColumnFragment page = (AttributeColumnFragment) openMenuRow(R.string.menu_two, "102");
		final ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.expandableListView);
		await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertTrue(list.isGroupExpanded(0));
		// The six programs 26–31 in groups of five give two rows: 26–30, then 31 alone.
		assertEquals(2, adapter.getChildrenCount(0));
		// The last row holds a single program, so its second slot is hidden.
		assertEquals(View.GONE, adapter.getChildView(0, 1, true, null, list).findViewById(R.id.two).getVisibility());

		View row = adapter.getChildView(0, 1, true, null, list);
		assertEquals("P31", text(row, R.id.name_one));
		// Tapping the row's first slot opens program 31.
		row.findViewById(R.id.one).performClick();
		assertEquals(31L, nextIntent(page.getActivity()).getBundleExtra("bundle").getLong("programId"));

		store("subcolumns", "[]"); // a column with no groups shows the no-data text
		final AttributeColumnFragment empty = (AttributeColumnFragment) openMenuRow(R.string.menu_two, "102");
		final View err = empty.getView().findViewById(R.id.err_text);
		// Even with no groups an adapter is set, and err_text shows the no_data text.
		await(() -> ((ExpandableListView) empty.getView().findViewById(R.id.expandableListView)).getExpandableListAdapter() != null);
		assertEquals(View.VISIBLE, err.getVisibility());
		assertEquals(empty.getString(R.string.no_data), text(empty.getView(), R.id.err_text));
	}

	@Test
	public void recommendColumnTitleOpensTheColumnScreen() throws Exception {
		final RecommendFragment home = (RecommendFragment) openMenuRow(R.string.menu_recommend, "0");
		await(() -> home.getView().findViewById(R.id.contentlayout) != null
				&& ((android.view.ViewGroup) home.getView().findViewById(R.id.contentlayout)).getChildCount() > 0);
		// Tapping the column's title on the recommend page opens ColumnActivity titled with the
		// column's name.
		tapText(home.getView(), "Highlights");
		ColumnActivity column = next(home.getActivity(), ColumnActivity.class);
		assertEquals("Highlights", column.getTitle().toString());
		final ListView list = ((PullToRefreshListView) column.findViewById(R.id.ptrListView)).getRefreshableView();
		// The column screen pages like the menu's column page: 20 of 25 rows plus header and
		// footer.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
	}

	@Test
	public void noServerShowsTheRetryText() throws Exception {
		// Stopped before the page opens, so its first load fails and shows loading_err_text.
		server.stop();
		ColumnFragment page = (ColumnFragment) openMenuRow(R.string.menu_three, "103");
		final View err = page.getView().findViewById(R.id.err_text);
		await(() -> err.getVisibility() == View.VISIBLE);
		assertEquals(page.getString(R.string.loading_err_text), text(page.getView(), R.id.err_text));
		startServer();
		store("programs", "[{'id':9,'columnId':103,'name':'Laning'}]");
		// After the server is started again with one program, tapping the error text retries the
		// load; the expected count of 3 is the header, one row and the footer.
		err.performClick();
		final ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.ptrListView)).getRefreshableView();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}
}
