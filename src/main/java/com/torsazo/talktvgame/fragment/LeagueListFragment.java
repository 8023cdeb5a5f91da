/*
 * Shows a paged, pull-to-refresh list of leagues and opens TeamActivity for a league the user can
 * join. onActivityCreated posts a delayed load of the first 20 leagues. Pulling down reloads that
 * page, and pulling up asks for 20 more starting at the current list size. LeagueListTask writes
 * each page into tempLeagues. onNetEnd then calls updateProgramList, which replaces or appends to
 * leagues, sets the pull mode and empties tempLeagues. mActivity and needLoadData come from
 * BaseNetConnectionFragment.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.TeamActivity;
import com.torsazo.talktvgame.entity.League;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.LeagueListTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class LeagueListFragment extends BaseNetConnectionFragment
		implements
			PullToRefreshBase.OnRefreshListener2<ListView>,
			View.OnClickListener,
			AdapterView.OnItemClickListener {

	private PullToRefreshListView ptrListView;
	private TextView errTextView;
	private LinearLayout progressBar;
    private ImageLoaderHelper imageLoaderHelper;
	private LeagueListTask leagueListTask; // 获取列表信息的异步task
	/**
	 * Filled by LeagueListTask through executeParallel, merged into leagues on success, then cleared.
	 */
	private ArrayList<League> tempLeagues = new ArrayList<League>(); // 临时列表
	private ArrayList<League> leagues = new ArrayList<League>(); // 赛事列表
	LeagueListAdapter adapter;
	
	
	private final String TAG= "LeagueListFragment";
	
	/**
	 * Create a new instance of LeagueListFragment, providing the layout id
	 * as an argument.
	 */
	public static LeagueListFragment newInstance() {
		LeagueListFragment f = new LeagueListFragment();

		Bundle args = new Bundle();
		args.putInt("resId", R.layout.leaguelist_fragment);
		f.setArguments(args);

		return f;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUtils();
	}

	private void initUtils() {
		imageLoaderHelper=new ImageLoaderHelper();
	}
	@Override
	protected void initViews(View view) {
		// Builds the spinner/error view that the pull-to-refresh list shows while the adapter is
		// empty; its error text is a retry button.
		ptrListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrListView);
		// 初始化empty view
		View emptyView = LayoutInflater.from(mActivity).inflate(
				R.layout.loading_layout, null);
		errTextView = (TextView) emptyView.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout) emptyView.findViewById(R.id.progressBarLayout);
		ImageView loadingImg=(ImageView) emptyView.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance()
				.getResourceId(getActivity(),"progress_loading",2));
		ptrListView.setEmptyView(emptyView);
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnItemClickListener(this);
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if ("matchList".equals(method)) {
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {

	}

	@Override
	public void onNetEnd(int code, String msg, String method,
			boolean isLoadMore) {
		// When detached, the views are left alone and needLoadData is set so the next
		// onActivityCreated reloads; the task reference is still cleared.
		if(isDetached())
		{	
			Log.e("LeagueFragment", "detached");
			needLoadData=true;// 设置重新加载数据
			leagueListTask = null;
		}
		else{	if ("matchList".equals(method)) {
			// Codes 0, 1, 3 and 4 show the load error. On code 2 the empty view is set to the
			// no-data text, which shows only if the list ends up empty. Other codes just finish
			// the refresh.
			switch (code) {
			case 0:
			case 1:
			case 3:
			case 4:
				errTextView.setText(R.string.loading_err_text);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			case 2: // 拉取成功
				errTextView.setText(R.string.no_data);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				updateProgramList(isLoadMore);
				break;
		
			}
			// Runs for every code so the pull indicator always stops.
			ptrListView.onRefreshComplete();
			leagueListTask = null;
		}}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (needLoadData) {
			// The flag is cleared before posting, so a second onActivityCreated before the message
			// runs does not queue a second load.
			needLoadData = false;
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}

	private static final class LoadDataHandler extends Handler {
		LeagueListFragment fragment;

		public LoadDataHandler(LeagueListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.getDefaultData();
		}
	}

	private void getDefaultData() {
		// Always the first page: offset 0, 20 items, replacing the list.
		getData(0, 20, false);

	}

	private void getData(int first, int count, boolean isLoadMore) {
		// Only one task at a time; for example, a pull-down during a load-more is dropped.
		if (leagueListTask == null) {
			leagueListTask = new LeagueListTask(this, "matchList", isLoadMore);
			leagueListTask.executeParallel(mActivity, tempLeagues, 1, first, count);// 开始异步任务
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDefaultData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Offset is the number already shown: with 40 leagues this asks for items 40 through 59.
		int first = leagues.size(); // 起始位置
		getData(first, 20, true);
	}

	/***
	 * 更新赛事列表
	 */
	private void updateProgramList(boolean isLoadMore) {
		if (tempLeagues == null) {
			return;
		}
		// Appending relies on an adapter set by an earlier non-load-more success. A refresh clears
		// the same leagues list and wraps it in a new adapter.
		if (isLoadMore) {
			leagues.addAll(tempLeagues);
			adapter.notifyDataSetChanged();
		} else {
			leagues.clear();
			leagues.addAll(tempLeagues);
			adapter = new LeagueListAdapter(leagues);
			ptrListView.setAdapter(adapter);
		}
		// A short page is taken as the end, so pull-up is disabled: 13 results give
		// PULL_FROM_START only. Exactly 20 keep BOTH, even if nothing follows.
		if (tempLeagues.size() < 20) {
			ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// 清空tempLeagues
		tempLeagues.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.err_text :
				// 重新加载默认数据
				getDefaultData();
				break;
		}
	}

	private class LeagueListAdapter extends BaseAdapter {
		private ArrayList<League> list;

		public LeagueListAdapter(ArrayList<League> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.leaguelist_item, null);
				viewHolder.programPic = (ImageView) convertView
						.findViewById(R.id.pic);
				viewHolder.coverView = (ImageView) convertView
						.findViewById(R.id.selectorView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final League temp = list.get(position);
			
			String url = temp.pic;
			viewHolder.programPic.setTag(url);
			imageLoaderHelper.loadImage(viewHolder.programPic, url, ResData
					.getInstance().getResourceId(mActivity,"league_list_default", 2));
			
			// For a league that cannot be joined, the cover is disabled and isEnabled returns
			// false, so neither the cover nor the row reacts. Joinable rows rebind the cover's
			// listener on each call to this row's League.
			if (!temp.canJoin) {
				viewHolder.coverView.setEnabled(false);
			} else {
				viewHolder.coverView.setEnabled(true);
				viewHolder.coverView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String leagueName = temp.name;
						int leagueId = temp.id;
						Bundle bundle = new Bundle();
						bundle.putString("leagueName", leagueName);
						bundle.putInt("leagueId", leagueId);
						openTeamListActivity(bundle);
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			League temp = list.get(position);
			return temp.canJoin;
		}
	}

	public static class ViewHolder {
		public ImageView programPic;
		public ImageView coverView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String leagueName;
		int leagueId;
		// The pull-to-refresh list puts a header row before the data, so item position 1 maps to
		// leagues index 0.
		leagueName = leagues.get(position - 1).name;
		leagueId = leagues.get(position - 1).id;
		Bundle bundle = new Bundle();
		bundle.putString("leagueName", leagueName);
		bundle.putInt("leagueId", leagueId);
		openTeamListActivity(bundle);
	}
	
	// 打开战队列表页
		private void openTeamListActivity(Bundle bundle) {
			// The league name and id travel inside a nested Bundle under the extra key bundle.
			Intent intent = new Intent(mActivity, TeamActivity.class);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// A running task is cancelled and needLoadData is set so a reused instance loads
			// again.
			if(leagueListTask!=null)
			{
				needLoadData=true;
				leagueListTask.cancel(true);
				Log.e(TAG, "onDestroy cancel task");
			}
			Log.e(TAG, "onDestroy");
		}
}
