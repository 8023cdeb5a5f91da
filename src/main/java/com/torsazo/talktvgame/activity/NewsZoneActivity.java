package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.Zone;
import com.torsazo.talktvgame.entity.ZoneColumnData;
import com.torsazo.talktvgame.entity.ZoneFocusData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.ZoneDetailTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * A news zone ("bundle" zoneId, title): its focus items, then its news objects, from "zoneDetail".
 * A row opens the news screen of its type (1 article with a picture, 2 video, 3 picture set) with
 * "bundle" {zoneId, objectId, type, way}; way is 1 for a focus item, 0 for a listed object.
 */
public class NewsZoneActivity extends BaseActivity implements NetConnectionListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final int TYPE_PIC = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_SHOW_PIC = 3;

	private int zoneId;
	private Zone zone = new Zone();
	private ZoneDetailTask zoneDetailTask;
	private ListView listView;
	private TextView errTextView;
	private LinearLayout progressBar;
	private ImageLoaderHelper imageLoaderHelper;
	/** The rows: focus items first (way 1), then the zone's objects (way 0). */
	private ArrayList<Object> rows = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = null;
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			zoneId = bundle.getInt("zoneId", 0);
			title = bundle.getString("title");
		}
		setTitle(TextUtils.isEmpty(title) ? getString(R.string.news) : title);
		setContentView(R.layout.emergency_story_main);
		imageLoaderHelper = new ImageLoaderHelper();
		listView = (ListView) findViewById(R.id.wangyi_list);
		listView.setOnItemClickListener(this);
		errTextView = (TextView) findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getApplicationContext(), "progress_loading", 2));
		getData();
	}

	private void getData() {
		if (zoneDetailTask == null) {
			zoneDetailTask = new ZoneDetailTask(this, "zoneDetail", false);
			zoneDetailTask.executeParallel(this, zone, zoneId);
		}
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if ("zoneDetail".equals(method)) {
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		if ("zoneDetail".equals(method)) {
			progressBar.setVisibility(View.GONE);
			if (code == 2) {
				rows.clear();
				if (zone.zoneFocusData != null) {
					rows.addAll(zone.zoneFocusData);
				}
				if (zone.zoneColumnData != null) {
					rows.addAll(zone.zoneColumnData);
				}
				listView.setAdapter(new ZoneAdapter());
				errTextView.setText(R.string.no_data);
				errTextView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				errTextView.setText(R.string.loading_err_text);
				errTextView.setVisibility(View.VISIBLE);
			}
			zoneDetailTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.err_text) {
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object row = rows.get(position);
		long objectId;
		int type;
		int way;
		if (row instanceof ZoneFocusData) {
			objectId = ((ZoneFocusData) row).focusObjectId;
			type = ((ZoneFocusData) row).focustype;
			way = 1;
		} else {
			objectId = ((ZoneColumnData) row).objectId;
			type = ((ZoneColumnData) row).objectType;
			way = 0;
		}
		Class<?> target;
		switch (type) {
		case TYPE_PIC:
			target = NewsPicActivity.class;
			break;
		case TYPE_SHOW_PIC:
			target = NewsShowPicActivity.class;
			break;
		case TYPE_VIDEO:
			target = NewsVideoActivity.class;
			break;
		default:
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("zoneId", zoneId);
		bundle.putInt("objectId", (int) objectId);
		bundle.putInt("type", type);
		bundle.putInt("way", way);
		Intent intent = new Intent(this, target);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	private class ZoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.emergency_story_item, parent, false);
			}
			ImageView pic = (ImageView) convertView.findViewById(R.id.item_iv);
			TextView title = (TextView) convertView.findViewById(R.id.item_txt);
			TextView detail = (TextView) convertView.findViewById(R.id.item_txt_detail);
			TextView comment = (TextView) convertView.findViewById(R.id.item_txt_comment);
			Object row = rows.get(position);
			String picUrl = null;
			if (row instanceof ZoneFocusData) {
				ZoneFocusData focus = (ZoneFocusData) row;
				title.setText(focus.focusName);
				detail.setText("");
				comment.setText("");
				picUrl = focus.focuspic;
			} else {
				ZoneColumnData object = (ZoneColumnData) row;
				title.setText(object.objectTitle);
				detail.setText(object.objectIntro);
				comment.setText(getString(R.string.comment) + " ( " + object.objectTalkcount + " )");
				if (object.objectPic != null && object.objectPic.size() > 0) {
					picUrl = object.objectPic.get(0).objectpicpic;
				}
			}
			imageLoaderHelper.loadImage(pic, picUrl, ResData.getInstance().getResourceId(getApplicationContext(), "list_item_default", 2));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		if (zoneDetailTask != null) {
			zoneDetailTask.cancel(true);
		}
		super.onDestroy();
	}
}
