/*
 * Hosts a ColumnFragment for one column id. The id and title come from the intent's "bundle" extra
 * and, after recreation, from the saved state, which overrides them. An empty title falls back to
 * a generic column string.
 */
package com.torsazo.talktvgame.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.ColumnFragment;

public class ColumnActivity extends BaseActivity {

	private int columnId;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		if(savedInstanceState !=null){
			columnId = savedInstanceState.getInt("columnId");
			title = savedInstanceState.getString("columnName");
		}
		if(TextUtils.isEmpty(title)){
			title = getString(R.string.column);
		}
		setTitle(title);
		ColumnFragment fragment = ColumnFragment.newInstance(columnId);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("columnId", columnId);
		outState.putString("columnName", title);
	}

	private void getExtra(){
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle!=null){
			// The id arrives as a long, defaults to 0, and is narrowed to int.
			columnId = (int) bundle.getLong("columnId", 0);
			title = bundle.getString("columnName");
		}
	}

}
