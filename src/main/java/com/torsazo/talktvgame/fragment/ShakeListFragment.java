/*
 * Shows a pull-to-refresh list of shake entries, fetched twenty at a time with ShakeListTask, and
 * opens a detail screen for entries that can be joined. Loading starts from onActivityCreated
 * through a short delayed message when needLoadData is set, and also from pull-down, pull-up or a
 * tap on the error text. Each request fills tempShakes; a result code of 2 makes updateProgramList
 * copy that buffer into shakes, replacing the rows on refresh or appending them on load-more, and
 * then clears it. Only one request runs at a time, because getData does nothing while
 * shakeListTask is set, and onNetEnd frees it.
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
import com.torsazo.talktvgame.activity.ShakeDetailActivity;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.Shake;
import com.torsazo.talktvgame.task.ShakeListTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class ShakeListFragment extends BaseNetConnectionFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AdapterView.OnItemClickListener {
	private final String TAG = "ShakeListFragment";
	private PullToRefreshListView ptrListView;
	private ShakeListTask shakeListTask;
	ShakeListAdapter adapter;

	private LinearLayout progressBar;
	private TextView errTextView;

    /**
     * Buffer the task fills with one page; emptied after each copy into shakes.
     */
    private ArrayList<Shake> tempShakes = new ArrayList<Shake>();
    /**
     * Every row shown so far; its size is the offset for the next page.
     */
    private ArrayList<Shake> shakes = new ArrayList<Shake>();
    private ImageLoaderHelper imageLoaderHelper;
    
	public static ShakeListFragment newInstance() {
		ShakeListFragment fragment = new ShakeListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.shakelist_fragment);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUtils();
	}
	
	private void initUtils() {
		imageLoaderHelper = new ImageLoaderHelper();
	}

	@Override
	protected void initViews(View view) {
		ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
		// The empty view holds both the loading spinner and the error text, so it shows load and
		// error state while the list has no rows.
		View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.loading_layout, null);
		errTextView = (TextView) emptyView.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout) emptyView.findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView)emptyView.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null,
                ResData.getInstance().getResourceId(getActivity(),"progress_loading",2));
		ptrListView.setEmptyView(emptyView);
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnItemClickListener(this);
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		// Only the shakeInfoList request switches the spinner and error text.
		if ("shakeInfoList".equals(method)) {
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
		
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		// A result arriving after detach leaves the views untouched and frees the task slot so a
		// later load can start.
		if (this.isDetached()) {
			Log.e("LeagueFragment", "detached");
			needLoadData = true;// fragment挂了，下次显示再去加载
			shakeListTask = null;
			return;
		}
		if ("shakeInfoList".equals(method)) {
			// Codes 0, 1, 3 and 4 show the load-error text. Code 2 shows the no-data text in the
			// empty view and applies the page. Any other code only ends the pull animation.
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
			}
			// Runs for every shakeInfoList result, so the next getData call can start a new
			// request.
			ptrListView.onRefreshComplete();
			shakeListTask = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (needLoadData) {
			needLoadData = false;
			(new LoadDataHandler(this)).sendEmptyMessageDelayed(1, 80);
		}
	}
	/**
	 * Holds the fragment directly; handleMessage ignores what the message carries and just loads
	 * the first page.
	 */
	private static final class LoadDataHandler extends Handler {
		ShakeListFragment fragment;

		public LoadDataHandler(ShakeListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.getDefaultData();
		}
	}
	private void getDefaultData() {
        // First page: offset 0, 20 rows, replacing whatever is shown.
        getData(0, 20, false);
	}

	private void getData(int first, int count, boolean isLoadMore) {
		// With a request in flight this is a no-op, so repeated pulls or error taps never start
		// parallel tasks.
		if (shakeListTask == null) {
			shakeListTask = new ShakeListTask(this, "shakeInfoList", isLoadMore);
			shakeListTask.executeParallel(mActivity, tempShakes,first, count, 1);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDefaultData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The offset is the number of rows already shown; for example, with 40 rows loaded the
        // next request asks for 20 rows starting at 40.
        int first = this.shakes.size();
		getData(first, 20, true);
	}

	private void updateProgramList(boolean isLoadMore) {
        if(this.tempShakes!=null){
            // Load-more appends and redraws through the existing adapter; a refresh refills shakes
            // and sets a fresh adapter on the list.
            if (isLoadMore) {
                shakes.addAll(tempShakes);
                adapter.notifyDataSetChanged();
            } else {
                shakes.clear();
                shakes.addAll(tempShakes);
                adapter = new ShakeListAdapter(shakes);
                ptrListView.setAdapter(adapter);
            }

            // A page shorter than 20 is taken as the last, so pull-up is turned off; a full page
            // of 20 keeps both directions on.
            if (tempShakes.size() < 20) {
                ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // Clearing the buffer keeps the next page from repeating these rows.
            tempShakes.clear();
        }
	}
	
    public static class ViewHolder
    {
        public ImageView programPic;
        public ImageView coverView;
    }
    private class ShakeListAdapter extends BaseAdapter {
        private ArrayList<Shake> list;
        public ShakeListAdapter(ArrayList<Shake> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
        	ViewHolder viewHolder;
        	if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.shakelist_item, null);
				viewHolder.programPic = (ImageView) convertView.findViewById(R.id.pic);
				viewHolder.coverView = (ImageView) convertView.findViewById(R.id.selectorView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Shake temp = list.get(position);
			String url = temp.pic;
			// The view is tagged with the url it is meant to show.
			viewHolder.programPic.setTag(url);
			imageLoaderHelper.loadImage(viewHolder.programPic, url,
	                ResData.getInstance().getResourceId(mActivity,"league_list_default",2));
			// Rows that can't be joined get a disabled cover. Joinable rows get a click listener
			// that opens the same detail screen as a row tap.
			if (!temp.canJoin) {
				viewHolder.coverView.setEnabled(false);
			}else{
				viewHolder.coverView.setEnabled(true);
				viewHolder.coverView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String shakeName = temp.name;
						int shakeId = temp.id;
						Bundle bundle = new Bundle();
						bundle.putString("shakeName", shakeName);
						bundle.putInt("shakeId", shakeId);
						openShakeDetailActivity(bundle);
					}
				});
			}
        	return convertView;
        }
        
        @Override
		public boolean isEnabled(int position) {
            Shake temp = list.get(position);
            return temp.canJoin;
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.err_text:
			getDefaultData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有下拉刷新头部，位置需减一
		String shakeName = shakes.get(position-1).name;
		int shakeId = shakes.get(position-1).id;
		Bundle bundle = new Bundle();
		bundle.putString("shakeName", shakeName);
		bundle.putInt("shakeId", shakeId);
		openShakeDetailActivity(bundle);
	}
	private void openShakeDetailActivity(Bundle bundle) {
		Intent intent = new Intent(mActivity, ShakeDetailActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A request still running at destruction is cancelled, and needLoadData is set so the list
		// loads again later.
		if (shakeListTask != null) {
			needLoadData = true;
			shakeListTask.cancel(true);
			Log.e(TAG, "onDestroy cancel task");
		}
		Log.e(TAG, "onDestroy");
	}
}
