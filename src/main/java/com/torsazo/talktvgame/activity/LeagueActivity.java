package com.torsazo.talktvgame.activity;

import android.os.Bundle;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.LeagueListFragment;

/**
 * The league list on a screen of its own (the recommend page's league banner).
 */
public class LeagueActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.league);
		LeagueListFragment fragment = LeagueListFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
	}
}
