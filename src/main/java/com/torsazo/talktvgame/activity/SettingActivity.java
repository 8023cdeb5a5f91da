package com.torsazo.talktvgame.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.VersionData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.AppUpdateTask;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.PreferenceUtil;

/**
 * Settings: the quality the offline cache downloads in (PreferenceUtil), the guide (HelpActivity) and the
 * check for a newer version (AppUpdateTask).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, NetConnectionListener {

	private static final int HELP_REQUEST = 1;
	private TextView qualityText;
	private VersionData version = new VersionData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting);
		setContentView(R.layout.setting);
		qualityText = (TextView) findViewById(R.id.quality_txt);
		qualityText.setText(PreferenceUtil.getCacheQualityString(this));
		findViewById(R.id.quality_layout).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
	}

	private String currentVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		if (code != 2) {
			DialogUtil.alertToast(this, code == 4 ? msg : getString(R.string.loading_err_text));
		} else if (version.versionId.equals(currentVersion())) {
			DialogUtil.alertToast(this, getString(R.string.update_over));
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.update_hint).setMessage(version.info)
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.downLoadUrl)));
						}
					}).setNegativeButton(R.string.update_later, null).show();
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.help) {
			startActivityForResult(new Intent(this, HelpActivity.class), HELP_REQUEST);
			return;
		}
		if (v.getId() == R.id.update) {
			new AppUpdateTask(this, "appUpdate").executeParallel(this, version, currentVersion());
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
