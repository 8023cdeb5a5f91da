/*
 * Collects a name and contact detail for one prize win and uploads them with the win's id. The id
 * comes from the intent's "bundle" extra and is kept across recreation. Submitting checks that
 * both fields are filled, hides the keyboard and starts an InfoUploadTask. The task reports back
 * through the NetConnectionListener callbacks, which show an overlay while it runs and then either
 * toast a failure or return RESULT_OK and close. Tapping the overlay cancels the upload, and only
 * one task runs at a time.
 */
package com.torsazo.talktvgame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.Prize;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.InfoUploadTask;
import com.torsazo.talktvgame.utils.DialogUtil;

public class InfoUploadActivity extends BaseActivity implements NetConnectionListener{
	
	private EditText nameText;
	private EditText contactText;
	private RelativeLayout connectBg;
	private InfoUploadTask infoUploadTask;
	
	/**
	 * Only winId is used here; it is filled from the intent and then overridden by any saved
	 * state.
	 */
	Prize prize = new Prize();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtra runs before the saved-state check, so a restored id wins over the intent's id.
		getExtra();
		if (null != savedInstanceState) {
			prize.winId = savedInstanceState.getInt("id", 0);
		}
		setContentView(R.layout.info_upload);
		setTitle(getResources().getString(R.string.prize_detail_edit));
		initView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("id", prize.winId);
	}
	
	private void getExtra() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (null != bundle) {
			prize.winId = bundle.getInt("id", 0);
		}
	}
	
	private void initView() {
		connectBg = (RelativeLayout) findViewById(R.id.communication_bg);
		// The progress overlay doubles as a cancel button.
		connectBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidepb();
				if (null != infoUploadTask) {
					// Cancelling and clearing the field lets the next commit start a fresh task,
					// since sendInfo refuses while one is held.
					infoUploadTask.cancel(true);
					infoUploadTask = null;
				}
			}
		});
		nameText = (EditText) findViewById(R.id.name);
		contactText = (EditText) findViewById(R.id.contacnt);
	}
	
	private void hidepb() {
		connectBg.setVisibility(View.GONE);
	}
	
	private void showpb() {
		connectBg.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.feedback, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_commit:
			commit();
			return true;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void commit() {
		String name = nameText.getText().toString();
		String connect = contactText.getText().toString();
		// Only an exact empty string is rejected, so input made only of spaces passes.
		if (name.equals("")) {
			DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.tip_edit_name));
			nameText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.leftright));
			return;
		}
		
		if (connect.equals("")) {
			DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.tip_edit_contact));
			contactText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.leftright));
			return;
		}
		
		hideSoftPad();
		sendInfo(prize.winId, name, connect);
	}
	
	private void hideSoftPad() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void sendInfo(int winId, String name, String contactNum) {
		// A commit made while a request is in flight is ignored; the field is cleared in onNetEnd
		// or by tapping the overlay.
		if (null == infoUploadTask) {
			infoUploadTask = new InfoUploadTask(this, "inputWinInfo");
			infoUploadTask.executeParallel(this, name, contactNum, winId);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
		
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		// The method tag must match the "inputWinInfo" given to the task in sendInfo, or the
		// overlay never appears.
		if ("inputWinInfo".equals(method)) {
			showpb();
		}
	}

	@Override
	public void onNetEnd(int result, String resultString, String method, boolean isLoadMore) {
		if ("inputWinInfo".equals(method)) {
			hidepb();
			// Result 2 is handled as success and 0, 1, 3 and 4 as failure; any other code only
			// hides the overlay.
			switch (result) {
			case 0:
			case 1:
			case 3:
			case 4:
				DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.submit_failed));
				break;
			case 2:
				DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.info_upload_success_tip));
				setResult(Activity.RESULT_OK);
				finish();
			default:
				break;
			}
			// Clearing the task after any result re-enables commit, so the user can retry after a
			// failure.
			infoUploadTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a running upload when the screen is destroyed.
		if (null != infoUploadTask) {
			infoUploadTask.cancel(true);
		}
		super.onDestroy();
	}
}
