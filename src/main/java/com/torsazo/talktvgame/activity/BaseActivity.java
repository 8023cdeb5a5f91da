package com.torsazo.talktvgame.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's screens: an ActionBarSherlock activity with support fragments.
 */
public class BaseActivity extends SherlockFragmentActivity {

}
