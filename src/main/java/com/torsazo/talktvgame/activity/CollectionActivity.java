/*
 * Shows the favourites list in the content area, reusing the fragment the manager restores after
 * recreation. The action bar's edit item switches the fragment's edit state and swaps its own
 * title between edit and complete.
 */
package com.torsazo.talktvgame.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.CollectionFragment;

/**
 * The user's favourites (CollectionFragment); the action bar's edit item switches its delete mode.
 */
public class CollectionActivity extends BaseActivity {

	private CollectionFragment fragment;
	/**
	 * Tracks only which title the edit item shows; the fragment keeps its own edit state.
	 */
	private boolean editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_function_zhuiju);
		// After recreation the manager has already restored the fragment, so it is found here;
		// adding another would stack a second list.
		fragment = (CollectionFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = CollectionFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.collection_menu, menu);
		menu.findItem(R.id.action_edit).setTitle(editing ? R.string.action_complete : R.string.action_edit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit:
			// Each tap toggles both the fragment and this flag, so the two stay in step as long as
			// only this item changes the mode.
			fragment.changeEditState();
			editing = !editing;
			// This rebuilds the menu, so onCreateOptionsMenu runs again and sets the new title.
			supportInvalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
