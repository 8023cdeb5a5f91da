/*
 * Shows a league's teams in a pull-to-refresh list that loads 20 teams per page, and opens a
 * team's detail screen when a row is tapped. After the activity is created, a delayed handler
 * message starts the first load. Each load runs a TeamListTask that fills the shared
 * tempNewsAndTeam holder. The network callbacks then toggle the progress and error views, and on
 * success updateProgramList copies the page into teams and rebinds or refreshes the adapter. Only
 * one task runs at a time: teamListTask stays set until onNetEnd clears it, or until onDestroy
 * cancels it and sets needLoadData so a later onActivityCreated loads again.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.torsazo.talktvgame.activity.TeamDetailActivity;
import com.torsazo.talktvgame.entity.NewsAndTeam;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.Team;
import com.torsazo.talktvgame.task.TeamListTask;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 战队列表
 */
public class TeamListFragment extends BaseNetConnectionFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView ptrListView;
	private TextView errTextView;
	private LinearLayout progressBar;
	private ImageLoaderHelper imageLoaderHelper;
	private int matchId;
	/**
	 * All pages loaded so far; the adapter reads this same list, so appended teams show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Team> teams = new ArrayList<Team>();
	/**
	 * TeamListTask writes results here and updateProgramList reads them; its team list is emptied
	 * after each copy.
	 */
	private NewsAndTeam tempNewsAndTeam = new NewsAndTeam();
	TeamListAdapter adapter;
	/**
	 * Non-null while a request is in flight, which makes getData ignore further requests.
	 */
	private TeamListTask teamListTask;
	private final String TAG = "TeamListFragment";

	/**
	 * 创建战队列表Fragment
	 */
	public static TeamListFragment newInstance(int leagueId) {
		TeamListFragment fragment = new TeamListFragment();
		// The layout id and league id go into the arguments so they survive when the framework
		// re-creates the fragment.
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.teamlist_fragment);
		bundle.putInt("matchId", leagueId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to league 0 when the fragment was built without arguments.
		matchId = getArguments() != null ? getArguments().getInt("matchId") : 0;
		initUtils();
	}

	/**
	 * 初始化工具
	 */
	private void initUtils() {
		imageLoaderHelper = new ImageLoaderHelper();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (needLoadData) {
			// Cleared before posting, so a repeated onActivityCreated does not queue a second
			// load; the first load starts 80 ms later.
			needLoadData = false;
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if ("matchTeamList".equals(method)) {
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {

	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		// A detached fragment leaves its views alone; it frees the task slot and marks data as
		// needed so a later onActivityCreated reloads.
		if (isDetached()) {
			Log.e(TAG, "detached");
			needLoadData = true;
			teamListTask = null;
			return;
		}
		if ("matchTeamList".equals(method)) {
			// Codes 0, 1, 3 and 4 show the load-error text. Only code 2 copies teams; its no-data
			// text appears only if the list stays empty. Other codes change no views.
			switch (code) {
			case 0:
			case 1:
			case 3:
			case 4:
				errTextView.setText(R.string.loading_err_text);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			case 2:
				errTextView.setText(R.string.no_data);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				updateProgramList(isLoadMore);
				break;
			default:
				break;
			}
			// Runs for every result of this method, ending the pull indicator and letting the next
			// request start.
			ptrListView.onRefreshComplete();
			teamListTask = null;
		}

	}

	@Override
	protected void initViews(View view) {
		ptrListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrListView);
		// This empty view shows the progress bar while loading and the error or no-data text
		// afterwards; tapping the text retries through onClick.
		View emptyView = LayoutInflater.from(mActivity).inflate(
				R.layout.loading_layout, null);
		errTextView = (TextView) emptyView.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout) emptyView
				.findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView) emptyView
				.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData
				.getInstance().getResourceId(getActivity(),
						"progress_loading", 2));
		ptrListView.setEmptyView(emptyView);
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnItemClickListener(this);
	}

	/**
	 * Static, with an explicit fragment reference; any message it receives starts the default
	 * first-page load.
	 */
	private static final class LoadDataHandler extends Handler {
		TeamListFragment fragment;

		public LoadDataHandler(TeamListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.getDefaultData();
		}

	}

	private void getDefaultData() {
		// Loads the first page (offset 0, 20 teams) as a refresh that replaces the list.
		getData(matchId, 0,20, false);
	}

	private void getData(int matchId, int start,int count, boolean isLoadMore) {
		// A call made while a task is running is dropped rather than queued.
		if (teamListTask == null) {
			teamListTask = new TeamListTask(this,
					"matchTeamList", isLoadMore);
			teamListTask.executeParallel(mActivity, tempNewsAndTeam, matchId, start,count);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDefaultData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The offset is the number of teams already held, so with 40 shown the next request starts
		// at 40.
		int start=teams.size();
		getData(matchId, start,20, true);
	}

	/**
	 * 更新战队列表
	 * 
	 * @param isLoadMore
	 *            是否是加载更多
	 */
	private void updateProgramList(boolean isLoadMore) {
		ArrayList<Team> tempTeams = tempNewsAndTeam.teams;
		if (tempTeams != null) {
			if (isLoadMore) {
				teams.addAll(tempTeams);
				adapter.notifyDataSetChanged();
			} else {
				teams.clear();
				teams.addAll(tempTeams);
				// A refresh builds a new adapter over the same teams list instead of creating
				// another list.
				adapter = new TeamListAdapter(teams);
				ptrListView.setAdapter(adapter);
			}
			// A page shorter than 20 is taken as the last one, so pull-up is turned off; a full
			// page of 20 keeps both directions.
			if (tempTeams.size() < 20) {
				ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Emptied so the same page cannot be copied in again from the shared holder.
			tempTeams.clear();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 失败的时候重试
		case R.id.err_text:
			getDefaultData();
			break;
		default:
			break;
		}
	}

	private class TeamListAdapter extends BaseAdapter {
		private ArrayList<Team> list;

		public TeamListAdapter(ArrayList<Team> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list instead of failing.
			return list == null ? 0 : list.size();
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
						R.layout.team_list_item, null);
				viewHolder.nameTxt = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.followingCount = (TextView) convertView
						.findViewById(R.id.follow);
				viewHolder.programPic = (ImageView) convertView
						.findViewById(R.id.pic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Team temp = list.get(position);

			String name = temp.name;
			// An empty name writes "" so a recycled row does not keep the previous team's name.
			if (!TextUtils.isEmpty(name)) {
				viewHolder.nameTxt.setText(name);
			} else {
				viewHolder.nameTxt.setText("");
			}

			int following = temp.followings;
			// The raw follower count is formatted by processPlayCount; an empty result also blanks
			// the recycled text.
			String followingString=CommonUtils.processPlayCount(following);//转换下
			if (!TextUtils.isEmpty(followingString)) {
				viewHolder.followingCount.setText(followingString);
			} else {
				viewHolder.followingCount.setText("");
			}

			String url = temp.pic;		
			imageLoaderHelper.loadImage(
					viewHolder.programPic,
					url,
					ResData.getInstance().getResourceId(getActivity(),
							"list_item_default", 2));
			return convertView;
		}
	}

	public static class ViewHolder {
		public TextView nameTxt;
		public ImageView programPic;
		public TextView followingCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the list's header row, so position 1 maps to teams index 0.
		int teamId=teams.get(position-1).id;
		String name=teams.get(position-1).name;
		Bundle bundle=new Bundle();
		bundle.putInt("id", teamId);
		bundle.putString("name", name);
		openTeamDetailActivitiy(bundle);
	}
	private void openTeamDetailActivitiy(Bundle bundle) {
		// The team id and name travel as a nested Bundle under the "bundle" extra.
		Intent intent = new Intent(mActivity, TeamDetailActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running request is cancelled and needLoadData set so the data loads again if the
		// fragment's activity is created later.
		if (teamListTask != null) {
			needLoadData = true;
			teamListTask.cancel(true);
			Log.e(TAG, "onDestroy cancel task");
		}
		Log.e(TAG, "onDestroy");
	}
	
	/**
	 * Returns the zone id from the most recent response, or the holder's default before any load.
	 */
	public int getZoneId(){
		return tempNewsAndTeam.zoneId;
	}
}
