/*
 * Checks the comment screen reached from a hero page. The list shows only comments whose topicId
 * matches the hero's. Sending is tried three ways: with empty text, with no session, and with a
 * session. A second test checks that both reply parsers return a non-empty result for a reply that
 * carries only a code. The logged-in state lives in the shared UserInfo current user, so logOff
 * clears it after each test.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.fragment.HerosAttributeFragment;
import com.torsazo.talktvgame.temp.ResultParser;
import com.torsazo.talktvgame.temp.UserTalkListParser;

import org.junit.After;
import org.junit.Test;

/** Comments: a hero's comments, and sending one (empty, logged out, logged in). */
public class CommentTest extends BrowseTestBase {

	/**
	 * Runs after every test. Without it, the session "s1" set below would stay set for later
	 * tests, and the "please log in" refusal would no longer happen.
	 */
	@After
	public void logOff() {
		UserInfo.getCurretnUser().sessionId = null;
	}

	@Test
	public void heroCommentsListAndTakeANewOneFromALoggedInUser() throws Exception {
		store("shops", "[{'id':1,'type':1,'name':'Strength'}]");
		store("heroes", "[{'id':5,'shopId':1,'name':'Guard','topicId':300}]");
		// Only the first comment has topicId 300, the hero's topic, so only it is expected in the
		// list; the one on 301 must stay out.
		store("comments", "[{'id':1,'topicId':300,'content':'First!','displayTime':'12:00','user':{'name':'demo'}},"
				+ "{'id':2,'topicId':301,'content':'Elsewhere','user':{'name':'demo'}}]");
		store("users", "[{'id':1,'userName':'demo','password':'x'}]");
		store("sessions", "[{'sessionId':'s1','jsession':'j1','userId':1}]");

		HerosAttributeFragment page = (HerosAttributeFragment) openMenuRow(R.string.menu_five, "1");
		final ExpandableListView heroes = (ExpandableListView) page.getView().findViewById(R.id.expandableListView);
		await(() -> heroes.getExpandableListAdapter() != null);
		heroes.getExpandableListAdapter().getChildView(0, 0, true, null, heroes).findViewById(R.id.one).performClick();
		final HeroDetailActivity hero = next(page.getActivity(), HeroDetailActivity.class);
		await(() -> hero.findViewById(R.id.ScrollView).getVisibility() == View.VISIBLE);
		hero.findViewById(R.id.comment).performClick();
		CommentActivity comments = next(hero, CommentActivity.class);

		final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.ptrListView)).getRefreshableView();
		// There are three rows for one matching comment, which is read at position 1, so two of
		// the rows are not comments.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("demo", text(row, R.id.name));
		assertEquals("First!", text(row, R.id.content));

		EditText input = (EditText) comments.findViewById(R.id.content_text);
		View send = comments.findViewById(R.id.pdn_c_send_btn);
		send.performClick();
		assertEquals("Write a comment first", toast());
		input.setText("Nice");
		send.performClick();
		// The text is now present, but sessionId is still null, so sending is refused. This
		// refusal is awaited, while the empty-text refusal is asserted at once.
		await(() -> "please log in".equals(toast()));

		UserInfo.getCurretnUser().sessionId = "s1";
		send.performClick();
		// A successful send both shows a toast and appends the new comment, so the count goes from
		// 3 to 4. The comment lands at position 2, after "First!", and the input is cleared.
		await(() -> "Comment sent".equals(toast()) && list.getAdapter().getCount() == 4);
		assertEquals("Nice", text(list.getAdapter().getView(2, null, list), R.id.content));
		assertEquals("", input.getText().toString());
	}

	/**
	 * A reply with a code but no msg must still give a non-empty string; otherwise a refusal would
	 * be taken as success.
	 */
	@Test
	public void aRefusalWithoutMsgIsNoSuccess() {
		// "" is what the comment screens take for sent / loaded
		assertNotEquals("", new ResultParser().parse("{\"code\":4}"));
		assertNotEquals("", new UserTalkListParser().parse("{\"code\":2}"));
	}
}
