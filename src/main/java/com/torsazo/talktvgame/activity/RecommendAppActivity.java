package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.AppData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.GetRecommandAppTask;
import com.torsazo.talktvgame.temp.NetConnectionListener;
import com.torsazo.talktvgame.temp.RecommendAppParser;
import com.torsazo.talktvgame.temp.RecommendAppRequest;
import com.torsazo.talktvgame.temp.TempData;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended apps ("recommendAppList", into TempData.appDatas). Tapping an installed app starts
 * it; any other opens its download address.
 */
public class RecommendAppActivity extends BaseActivity implements NetConnectionListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private GetRecommandAppTask task;
	private ListView listView;
	private TextView errTextView;
	private LinearLayout progressBar;
	private ImageLoaderHelper imageLoaderHelper;
	private List<AppData> apps = new ArrayList<AppData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.navigator_recommandapp);
		setContentView(R.layout.recommandapp);
		imageLoaderHelper = new ImageLoaderHelper();
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		errTextView = (TextView) findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getApplicationContext(), "progress_loading", 2));
		getData();
	}

	private void getData() {
		if (task == null) {
			task = new GetRecommandAppTask(this);
			task.execute(this, new RecommendAppRequest(), new RecommendAppParser());
		}
	}

	@Override
	public void onNetBegin(String method) {
		errTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNetEnd(String result, String method) {
		task = null;
		progressBar.setVisibility(View.GONE);
		// "" is a parsed reply; null no reply; any other text the server's message.
		if ("".equals(result)) {
			apps = TempData.appDatas != null ? TempData.appDatas : new ArrayList<AppData>();
			listView.setAdapter(new AppAdapter());
			errTextView.setText(R.string.no_recommend);
			errTextView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
		} else {
			errTextView.setText(R.string.loading_err_text);
			errTextView.setVisibility(View.VISIBLE);
			if (result != null) {
				DialogUtil.alertToast(getApplicationContext(), result);
			}
		}
	}

	@Override
	public void onNetEnd(String result, String method, int select) {
		onNetEnd(result, method);
	}

	@Override
	public void onCancel(String method) {
		task = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.err_text) {
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppData app = apps.get(position);
		Intent intent = app.identifyName == null || app.identifyName.length() == 0 ? null
				: getPackageManager().getLaunchIntentForPackage(app.identifyName);
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.downloadUrl));
		}
		startActivity(intent);
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.recommendapp_list_item, parent, false);
			}
			AppData app = apps.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(app.name);
			((TextView) convertView.findViewById(R.id.intro)).setText(app.intro);
			imageLoaderHelper.loadImage((ImageView) convertView.findViewById(R.id.pic), app.pic,
					ResData.getInstance().getResourceId(getApplicationContext(), "ic_launcher", 2));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}
}
