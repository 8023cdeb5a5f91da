/*
 * Shows a pull-to-refresh list of live matches, fetched in pages by LiveTask under the method name
 * "hotChannelDota", and opens a player for the tapped match. Requests go through getData, which
 * lets only one task run at a time and hands it the shared tempLives buffer. onNetBegin shows the
 * spinner. onNetEnd either shows error text or, on code 2, moves tempLives into lives through
 * updateProgramList and then clears the task. The first load is posted 80 ms after
 * onActivityCreated when needLoadData is set; later loads come from pull down (first page), pull
 * up (next page) or tapping the error text.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.Live;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.LiveTask;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class LiveFragment extends BaseNetConnectionFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AdapterView.OnItemClickListener {

	private final String TAG = "liveFragment";
	private PullToRefreshListView ptrListView;
	/**
	 * Rows bound to the adapter: replaced on a first-page load and appended to on pull-up; its
	 * size is the offset of the next page.
	 */
	private ArrayList<Live> lives = new ArrayList<Live>();
	/**
	 * Buffer handed to every LiveTask; after a code 2 result updateProgramList copies it into
	 * lives and then clears it.
	 */
	private ArrayList<Live> tempLives = new ArrayList<Live>();
	private TextView errTextView;
    private LinearLayout progressBar;//进度条
    private ImageLoaderHelper imageLoaderHelper;//图片异步加载
    /**
     * The pending request, or null when none is pending; getData starts nothing while it is set,
     * and onNetEnd resets it.
     */
    private LiveTask liveTask;
	
	public static LiveFragment newInstance(){
		LiveFragment fragment=new LiveFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("resId", R.layout.live_fragment);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initUtils();
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only when needLoadData is set, and clears the flag first so a repeated
		// onActivityCreated cannot queue a second load; the 80 ms delayed message runs
		// getDefaultData after this call returns.
		if(needLoadData){
			needLoadData = false;
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}
	
	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if("hotChannelDota".equals(method)){
			errTextView.setVisibility(View.GONE);
	        progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCancel(String method, boolean isLoadMore) {
		
	}

	@Override
	public void onNetEnd(int code, String result, String method,
			boolean isLoadMore) {
		// A result that arrives after detach touches no view; needLoadData makes the next
		// onActivityCreated fetch again, and clearing liveTask lets that fetch start.
		if(isDetached()){
			needLoadData = true;
			liveTask = null;
		}else{
			if("hotChannelDota".equals(method)){
				// Codes 0, 1, 3 and 4 show the load-error text, and code 2 is the only one that
				// publishes the fetched rows; any other code changes no view but still ends the
				// refresh. The text sits in the list's empty view, so it is seen only while the
				// list has no rows.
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
					errTextView.setText(R.string.no_live_competition);
					errTextView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					// isLoadMore is the append flag: true appends to lives, false
					// replaces them.
					updateProgramList(isLoadMore);

					break;
				}
				// Runs for every code of this method, so the pull header or footer always
				// collapses, and clearing liveTask lets the next pull or retry start a request.
				ptrListView.onRefreshComplete();
				liveTask = null;
			}
		}
	}

	private void initUtils() {
		imageLoaderHelper=new ImageLoaderHelper();
	}
	
	/**
	 * The message's what value is never read: any message runs getDefaultData on the thread that
	 * created the handler, here the one running onActivityCreated.
	 */
	private static final class LoadDataHandler extends Handler{
		LiveFragment fragment;
		public LoadDataHandler(LiveFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.getDefaultData();
		}
	}


	@Override
	protected void initViews(View view) {
	
		this.ptrListView = (PullToRefreshListView)view.findViewById(R.id.ptrListView);
		// The empty view is inflated on its own and handed to the list; its error text also serves
		// as a retry button through onClick.
		View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.loading_layout, null);
		errTextView=(TextView)emptyView.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar=(LinearLayout)emptyView.findViewById(R.id.progressBarLayout);
		ImageView loadingImg=(ImageView)emptyView.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
		ptrListView.setEmptyView(emptyView);
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnItemClickListener(this);
	}
	
	/**
	 * Fetches the first page: offset 0, 20 rows, replacing the current list.
	 */
	private void getDefaultData(){
		this.getData(0, 20, false);
	}
	
	private void getData(int first,int count,boolean isLoadMore){
		// A request made while another is pending is dropped, not queued; for example, pulling
		// down during a pull-up load does nothing.
		if(liveTask==null){
			liveTask=new LiveTask(this, "hotChannelDota", isLoadMore);
	        liveTask.executeParallel(mActivity,tempLives, first, count);
		}
	
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		this.getDefaultData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		 // The next page starts at the number of rows already shown: with 40 rows, the request
		 // asks for rows 40 to 59.
		 int first=lives.size();
	     this.getData(first, 20, true);
	}

	LiveAdaper adapter;
	/**
	 * isLoad true appends tempLives and refreshes the existing adapter, which must already exist
	 * from an earlier replace load; false clears lives, refills it and installs a new adapter.
	 */
	private void updateProgramList(boolean isLoad){
		if(tempLives!=null){
			if(isLoad){
				lives.addAll(tempLives);
				adapter.notifyDataSetChanged();
			}else{
				lives.clear();
				lives.addAll(tempLives);
				adapter=new LiveAdaper(lives);
				ptrListView.setAdapter(adapter);
			}
			// A page shorter than 20 rows turns pull-up off: 20 rows keep BOTH, while 7 rows leave
			// only pull-down.
			if(tempLives.size()<20){
				ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Emptying the shared buffer keeps these rows from being copied again by the next
			// update.
			tempLives.clear();	
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.err_text:
			this.getDefaultData();
			break;
		}
		
	}

	
	private class LiveAdaper extends BaseAdapter{
		
		private ArrayList<Live> list;	
		public LiveAdaper(ArrayList<Live> list){
			this.list=list;
		}

		@Override
		public int getCount() {
			return list==null?0:list.size();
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
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(mActivity).inflate(R.layout.live_list_item, null);
				viewHolder.nameTxt=(TextView)convertView.findViewById(R.id.name);
				viewHolder.versusInfoTxt=(TextView)convertView.findViewById(R.id.versus);
				viewHolder.programPic=(ImageView)convertView.findViewById(R.id.pic);
		        convertView.setTag(viewHolder);
		      }else{
		    	viewHolder=(ViewHolder)convertView.getTag();
		      }
			Live temp=list.get(position);
			
		
			String name=temp.tournamentName;
			// A null name or an empty versusInfo leaves that TextView as it was, so a recycled row
			// keeps its earlier text in that case.
			if(name!=null){
				viewHolder.nameTxt.setText(name);
			}
			
			String versusInfo=temp.versusInfo;
			if(!TextUtils.isEmpty(versusInfo)){
				viewHolder.versusInfoTxt.setText(versusInfo);
			}

			String url=temp.pic;	
			viewHolder.programPic.setTag(url);
			imageLoaderHelper.loadImage(viewHolder.programPic,url,ResData.getInstance().getResourceId(getActivity(), "list_item_default", 2));

			return convertView;
		}
		
	}

	public static class ViewHolder{
		public TextView nameTxt;//节目名称
		public TextView versusInfoTxt;//VS ;比赛单位名称
		public ImageView programPic;//节目图片
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id){
		// The list reports positions one higher than the index into lives, so position 1 opens
		// lives[0].
		Live live = lives.get(position - 1);
		// Only the first entry of netPlays is played; a null list shows the play-error toast
		// instead, while an empty list would fail at get(0).
		if(null!=live.netPlays){
			NetPlayData netPlayData = live.netPlays.get(0);
			Intent intent = CommonUtils.getPlayerIntent(getActivity(), netPlayData.url, netPlayData.videoPathN, netPlayData.videoPathH, netPlayData.videoPathS , 1, 0, 0, live.tournamentName,live.tournamentName,live.pic);
			startActivity(intent);	
		}else{
			Toast.makeText(mActivity,R.string.video_play_err,Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A request still pending at destroy is cancelled, and needLoadData is set so the data is
		// fetched again the next time the fragment is set up.
		if(liveTask!=null){
			needLoadData = true;
			liveTask.cancel(true);
			Log.e("liveFragment", "onDestroy cancel task");
		}
		Log.e("liveFragment", "onDestroy");
	}

}
