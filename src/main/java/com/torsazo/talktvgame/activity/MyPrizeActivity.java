package com.torsazo.talktvgame.activity;

import android.os.Bundle;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.MyPrizeFragment;

/**
 * The prizes this device won (the user panel's prize entry).
 */
public class MyPrizeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_prize);
		MyPrizeFragment fragment = MyPrizeFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
	}
}
