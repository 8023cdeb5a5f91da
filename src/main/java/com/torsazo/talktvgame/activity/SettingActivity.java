package com.torsazo.talktvgame.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.utils.PreferenceUtil;

/**
 * Settings: the quality the offline cache downloads in (PreferenceUtil), and the guide (HelpActivity).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final int HELP_REQUEST = 1;
	private TextView qualityText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting);
		setContentView(R.layout.setting);
		qualityText = (TextView) findViewById(R.id.quality_txt);
		qualityText.setText(PreferenceUtil.getCacheQualityString(this));
		findViewById(R.id.quality_layout).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.help) {
			startActivityForResult(new Intent(this, HelpActivity.class), HELP_REQUEST);
			return;
		}
		final String[] items = {getString(R.string.normal_quality), getString(R.string.high_quality),
				getString(R.string.super_quality)};
		int which = java.util.Arrays.asList(items).indexOf(PreferenceUtil.getCacheQualityString(this));
		new AlertDialog.Builder(this).setSingleChoiceItems(items, which, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				PreferenceUtil.saveCacheQualityString(SettingActivity.this, items[item]);
				qualityText.setText(items[item]);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}
}
