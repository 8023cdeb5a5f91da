/*
 * Follows the league path from the leagues menu: into a league's teams and its news zone, then one
 * team's detail with its players, then one player. The stored rows link by id: team 3 has matchId
 * 1 (Spring Cup), and player 7 has teamId 3. It also checks following a team. A follow raises the
 * count from 10 to 11, a second tap reports that the team is already followed, and reopening the
 * team still shows 11.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.LeagueListFragment;

import org.junit.Before;
import org.junit.Test;

/** Leagues: leagues, a league's teams and news, a team (following it), a player. */
public class LeaguesTest extends BrowseTestBase {

	/**
	 * League 2 has canClick false, so its row is disabled. Only league 1 carries zoneId 4, which
	 * the news action needs.
	 */
	@Before
	public void fillStore() throws Exception {
		store("leagues", "[{'id':1,'gameType':1,'name':'Spring Cup','canClick':true,'zoneId':4},"
				+ "{'id':2,'gameType':1,'name':'Closed','canClick':false}]");
		store("teams", "[{'id':3,'matchId':1,'name':'Wolves','supportCount':10,'introduction':'Red team',"
				+ "'otherTeam':[{'id':8,'name':'Herons','winTeamId':8}]}]");
		store("players", "[{'id':7,'teamId':3,'name':'Alex','isTeamLeader':true,'birthday':'1990','hobby':'Chess',"
				+ "'hero':[{'id':2,'name':'Archer'}],'ext':[{'key':'Role','value':'Captain'}]}]");
	}

	@Test
	public void leagueOpensItsTeamsWhoseTeamIsFollowedAndWhosePlayerOpens() throws Exception {
		LeagueListFragment leagues = (LeagueListFragment) openMenuRow(R.string.menu_eight, LeagueListFragment.class.getName());
		final ListView list = ((PullToRefreshListView) leagues.getView().findViewById(R.id.ptrListView)).getRefreshableView();
		// There are four rows for two leagues, read at positions 1 and 2, so two rows are not
		// leagues.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertFalse(list.getAdapter().isEnabled(2)); // a league that cannot be joined
		tapRow(list, 1);
		TeamActivity league = next(leagues.getActivity(), TeamActivity.class);
		assertEquals("Spring Cup", league.getTitle().toString());
		shadowOf(league).clickMenuItem(R.id.action_news); // before the teams (and the zone id) arrive
		assertEquals("Still loading, try again shortly", toast());

		final ListView teams = ((PullToRefreshListView) league.findViewById(R.id.ptrListView)).getRefreshableView();
		// There are three rows for one team, read at position 1, and its follow field shows
		// supportCount 10.
		await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 3);
		assertEquals("10", text(teams.getAdapter().getView(1, null, teams), R.id.follow));
		shadowOf(league).clickMenuItem(R.id.action_news);
		Intent news = nextIntent(league);
		assertEquals(NewsZoneActivity.class.getName(), news.getComponent().getClassName());
		// The league's zoneId 4 reaches NewsZoneActivity inside the bundle extra.
		assertEquals(4, news.getBundleExtra("bundle").getInt("zoneId"));

		tapRow(teams, 1);
		final TeamDetailActivity team = openTeam(league, "10");
		ListView players = (ListView) team.findViewById(R.id.listView); // the players page comes first
		assertEquals(1, players.getAdapter().getCount());
		// isTeamLeader true makes the captain marker visible.
		assertEquals(View.VISIBLE, players.getAdapter().getView(0, null, players).findViewById(R.id.captain).getVisibility());
		tapRow(players, 0);
		final PlayerInfoActivity player = next(team, PlayerInfoActivity.class);
		await(() -> player.findViewById(R.id.scollView).getVisibility() == View.VISIBLE);
		assertEquals("Born: 1990", text(player, R.id.age));
		// Each ext entry is shown as key:value with no space, here "Role:Captain".
		assertEquals("Role:Captain", text(player, R.id.zhuanye));
		assertEquals(1, ((ViewGroup) player.findViewById(R.id.goodAtHero)).getChildCount());
		player.findViewById(R.id.pic).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.bigPic).getVisibility());

		team.findViewById(R.id.followBtn).performClick();
		// After the follow succeeds, the count shown is supportCount plus one: 10 becomes 11.
		await(() -> "Team followed".equals(toast()) && "11".equals(text(team, R.id.followings)));
		team.findViewById(R.id.followBtn).performClick();
		assertEquals("You follow this team", toast());
		team.findViewById(R.id.back).performClick();
		assertTrue(team.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(team).getResultCode());

		tapRow(teams, 1);
		TeamDetailActivity again = openTeam(league, "11"); // the follow was kept
		again.findViewById(R.id.followBtn).performClick();
		assertEquals("You follow this team", toast());
	}

	/**
	 * Waits for contentLayout to show before reading fields, because the team loads after the
	 * screen opens. followers is the count text expected: "10" before the follow and "11" after
	 * it.
	 */
	private static TeamDetailActivity openTeam(Activity from, final String followers) throws Exception {
		final TeamDetailActivity team = next(from, TeamDetailActivity.class);
		await(() -> team.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
		assertEquals("Wolves", text(team, R.id.name));
		assertEquals(followers, text(team, R.id.followings));
		return team;
	}
}
