package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.TeamListFragment;
import com.torsazo.talktvgame.utils.DialogUtil;

/**
 * The teams of one league ("bundle" leagueId, leagueName), hosting TeamListFragment. Its news item
 * opens the league's news zone, whose id came with the team list.
 */
public class TeamActivity extends BaseActivity {

	private int leagueId;
	private String title;
	private TeamListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			leagueId = bundle.getInt("leagueId", 0);
			title = bundle.getString("leagueName");
		}
		if (savedInstanceState != null) {
			leagueId = savedInstanceState.getInt("leagueId");
			title = savedInstanceState.getString("leagueName");
		}
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.team_list);
		}
		setTitle(title);
		fragment = TeamListFragment.newInstance(leagueId);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("leagueId", leagueId);
		outState.putString("leagueName", title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.league_news, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_news) {
			// The zone id arrives with the first page of teams.
			int zoneId = fragment.getZoneId();
			if (zoneId != 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("zoneId", zoneId);
				bundle.putString("title", title);
				Intent intent = new Intent(this, NewsZoneActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			} else {
				DialogUtil.alertToast(getApplicationContext(), getString(R.string.waiting_for_loading));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
