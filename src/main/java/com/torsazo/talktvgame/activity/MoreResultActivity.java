/*
 * Shows a keyword's search results of one kind, programs or sub items, as a list that loads ten
 * entries per page as the user pulls up from its end. The first page is requested in onCreate, and
 * each later page comes from onRefresh. Each SearchTask reports to onNetEnd, which takes the new
 * entries from the current user's searchProgramList or searchSubList, appends them to datas and
 * clears that shared list. A null list ends paging. Tapping an entry opens program details or the
 * player, depending on the type.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.adapter.MoreResultAdapter;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.SearchSubData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.SearchTask;
import com.torsazo.talktvgame.temp.SearchResultParser;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class MoreResultActivity extends BaseActivity implements
		NetConnectionListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	PullToRefreshListView listView;
	MoreResultAdapter adapter;
	SearchTask searchTask = null;
	String key;
	private int type;
	/**
	 * Backs the adapter and is only appended to; its size determines the next offset.
	 */
	List<Object> datas = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_more_result);

		key = getIntent().getStringExtra("key");
		type = getIntent().getIntExtra("type", 0);

		setTitle(type == SearchActivity.TYPE_PROGRAM ? R.string.search_more_program
				: R.string.search_more_sub);

		ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper();
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg,
				null, ResData
				.getInstance().getResourceId(getApplicationContext(),
						"progress_loading", 2));

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Pulling from the end of the list calls onRefresh, which requests the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == SearchActivity.TYPE_PROGRAM) {
					ProgramData pd = (ProgramData) datas.get((int) id);
					openProgramDetailActivity(pd);
				} else if (type == SearchActivity.TYPE_SUB) {
					SearchSubData ssd = (SearchSubData) datas.get((int) id);
					openVideoPlayActivity(ssd);
				}
			}
		});
		
		// datas is empty here, so the first request starts at offset 0.
		getResult(getOffset(), key);
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {

	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
		Log.e("moreResultTask", "cancel");
	}

	@Override
	public void onNetEnd(int result, String resultString, String method,
			boolean isLoadMore) {
		// The initial spinner and the pull indicator are both cleared whatever the result.
		findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
		listView.onRefreshComplete();
		switch (result) {
		case 0:
		case 1:
		case 3:
		case 4:
			// A failure replaces the list with the error text only when nothing has loaded yet,
			// and earlier pages stay visible otherwise.
			if (datas.size() == 0) {
				findViewById(R.id.err_text).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				findViewById(R.id.err_text).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								findViewById(R.id.progressBarLayout)
										.setVisibility(View.VISIBLE);
								v.setVisibility(View.GONE);
								// The retry re-shows the spinner and repeats the request at the
								// same offset.
								getResult(getOffset(), key);
							}
						});
			}
			break;
		case 2:
			if (type == SearchActivity.TYPE_PROGRAM) {// 没有新的结果时，不再加载更多
				if (UserInfo.getCurretnUser().searchProgramList == null) {
					disablePullUp();
				} else {
					datas.addAll(UserInfo.getCurretnUser().searchProgramList);
					// Nulling the shared list after copying keeps the same page from being
					// appended twice.
					UserInfo.getCurretnUser().searchProgramList = null;
				}
			} else if (type == SearchActivity.TYPE_SUB) {
				if (UserInfo.getCurretnUser().searchSubList == null) {
					disablePullUp();
				} else {
					datas.addAll(UserInfo.getCurretnUser().searchSubList);
					UserInfo.getCurretnUser().searchSubList = null;
				}
			}
			// The adapter is created once and shares datas, so notifyDataSetChanged is enough to
			// show appended pages.
			if (adapter == null) {
				adapter = new MoreResultAdapter(this, datas, type);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			// 第一次没有数据的时候提供再次获取的机会
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.err_text).setVisibility(View.GONE);
			// A successful but empty first load leaves the error text as a retry button, without
			// re-showing the spinner.
			if (datas.size() == 0) {
				findViewById(R.id.err_text).setVisibility(View.VISIBLE);
				findViewById(R.id.err_text).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getResult(getOffset(), key);
							}
						});
			}
			break;

		default:
			break;
		}

		// Clearing the task lets the next pull or retry start a request.
		searchTask = null;
	}

	private void disablePullUp() {
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 提示已经没有更多数据，但是如果没有数据，就不提示
        if (datas.size() > 0) {
            DialogUtil.alertToast(this, getString(R.string.data_load_over));
        }
	}

	private void getResult(int offset, String keyword) {
		// Only one search runs at a time; a pull made during a request is dropped, and its
		// indicator is closed when that request ends.
		if (searchTask == null) {
			searchTask = new SearchTask(this, true);
			// The page size of 10 must match the multiple of 10 that getOffset rounds to.
			searchTask.execute(this, offset, 10,
					keyword, new SearchResultParser());
		}
	}

	private int getOffset() {
		// Rounds a partial page up to the next page boundary, e.g. 23 entries gives (2 + 1) * 10 =
		// 30, while 20 entries gives 20.
		if (datas.size() % 10 != 0) {
			// offset向上取整为10的倍数
			return ((datas.size() / 10) + 1) * 10;
		} else {
			return datas.size();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getResult(getOffset(), key);
	}

	private void openVideoPlayActivity(SearchSubData data) {
		// The long ids are narrowed to int to fit the player intent's parameters.
		Intent intent = CommonUtils.getPlayerIntent(this, data.url, data.video,
				"", "", 2, (int) data.programId,
				(int) data.id, data.programName, data.name, "");

		startActivity(intent);
	}

	private void openProgramDetailActivity(ProgramData data) {
		// The ids go in a Bundle under the "bundle" extra, the same layout the other screens here
		// read with getBundleExtra.
		Intent intent = new Intent(this, ProgramActivity.class);
		Bundle newBundle = new Bundle();
		newBundle.putLong("programId", data.programId);
		newBundle.putString("programName", data.name);
		intent.putExtra("bundle", newBundle);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending search when the screen is destroyed.
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		super.onDestroy();
	}
}
