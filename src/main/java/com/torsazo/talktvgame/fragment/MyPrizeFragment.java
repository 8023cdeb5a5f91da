/*
 * Lists the current user's prizes in a pull-to-refresh list, fetched in pages of 20 by
 * PrizeListTask under the method name "userWinInfo" with the user's imei, and opens a detail
 * screen for the tapped prize. getData lets only one task run at a time and passes it the shared
 * tempPrizes buffer. onNetEnd shows error text or, on code 2, moves the buffer into prizes through
 * updateProgramList. The first load is posted 80 ms after onActivityCreated when needLoadData is
 * set; pull down reloads page one, pull up fetches the next page and tapping the error text
 * retries. Returning from the detail screen reloads the first page through manuRefresh.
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
import com.torsazo.talktvgame.activity.PrizeDetailActivity;
import com.torsazo.talktvgame.entity.Prize;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.task.PrizeListTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class MyPrizeFragment extends BaseNetConnectionFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AdapterView.OnItemClickListener {
	private final String TAG = "MyPrizeFragment";
	private PullToRefreshListView ptrListView;
	/**
	 * Rows shown by the adapter; their count is the offset of the next page.
	 */
	private ArrayList<Prize> prizes = new ArrayList<Prize>();
	/**
	 * Buffer handed to each PrizeListTask and emptied by updateProgramList after a code 2 result.
	 */
	private ArrayList<Prize> tempPrizes = new ArrayList<Prize>();
	private TextView errTextView;
    private LinearLayout progressBar;//进度条
    private ImageLoaderHelper imageLoaderHelper;//图片异步加载
    /**
     * The pending request, or null when none is pending; while it is set, getData starts nothing.
     */
    private PrizeListTask prizeListTask;
	
	public static MyPrizeFragment newInstance(){
		MyPrizeFragment fragment=new MyPrizeFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("resId", R.layout.myprize_fragment);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initUtils();
	}

	private void initUtils() {
		imageLoaderHelper = new ImageLoaderHelper();
	}

	@Override
	protected void initViews(View view) {
		this.ptrListView = (PullToRefreshListView)view.findViewById(R.id.ptrListView);
		View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.loading_layout, null);
		errTextView=(TextView)emptyView.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar=(LinearLayout)emptyView.findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView)emptyView.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
		ptrListView.setEmptyView(emptyView);
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnItemClickListener(this);
	}




	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if("userWinInfo".equals(method)){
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
		// onActivityCreated fetch again, and clearing the task lets that fetch run.
		if(isDetached()){
			Log.e("LeagueFragment", "detached");
			needLoadData = true;
			prizeListTask = null;
		}else{
			if("userWinInfo".equals(method)){
				// Codes 0, 1, 3 and 4 show the load-error text, and code 2 alone publishes the
				// rows; the text sits in the empty view, so it is visible only while no prizes are
				// listed.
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
					// isLoadMore is used as the append flag: true appends to prizes, false replaces
					// them.
					updateProgramList(isLoadMore);
					break;
				}
				// Runs for every code of this method, so the refresh indicator closes and the next
				// request can start.
				ptrListView.onRefreshComplete();
				prizeListTask = null;
			}	
		}

	}
	
	/**
	 * The message content is ignored: any message runs getDefaultData on the thread that created
	 * the handler.
	 */
	private static final class LoadDataHandler extends Handler{
		MyPrizeFragment fragment;
		public LoadDataHandler(MyPrizeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.getDefaultData();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag is cleared before posting, so a repeated onActivityCreated cannot queue a
		// second load.
		if(needLoadData){
			needLoadData = false;
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}
	
	private void getDefaultData(){
		this.getData(0, 20, false);
	}
	
	private void getData(int first,int count,boolean isLoadMore){
		// A request made while one is pending is dropped, so a pull or retry during a load does
		// nothing. The query passes the offset, the count, 1 and the imei of
		// UserInfo.getCurretnUser(), which must return a user here.
		if(prizeListTask==null){
			prizeListTask=new PrizeListTask(this, "userWinInfo", isLoadMore);
			prizeListTask.executeParallel(mActivity,tempPrizes, first, count,1,UserInfo.getCurretnUser().imei);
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
		 // With 20 prizes shown, pull-up asks for rows 20 to 39.
		 int first=prizes.size();
	     this.getData(first, 20, true);
	}

	LeagueListAdapter adapter;
	/**
	 * Appending reuses the adapter from an earlier replace load; replacing clears prizes and
	 * installs a new adapter over them.
	 */
	private void updateProgramList(boolean isLoad){
		if(tempPrizes!=null){
			if(isLoad){
				prizes.addAll(tempPrizes);
				adapter.notifyDataSetChanged();
			}else{
				prizes.clear();
				prizes.addAll(tempPrizes);
				adapter=new LeagueListAdapter(prizes);
				ptrListView.setAdapter(adapter);
			}
			// Fewer than 20 new rows turn pull-up off; a full page of 20 keeps both directions on,
			// even if the next page turns out to be empty.
			if(tempPrizes.size()<20){
				ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Emptying the buffer keeps these rows from being copied again by the next update.
			tempPrizes.clear();	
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

	
	private class LeagueListAdapter extends BaseAdapter{
		private ArrayList<Prize> list;
		public LeagueListAdapter(ArrayList<Prize> list){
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
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.prize_list_item, null);
				viewHolder.nameTxt=(TextView)convertView.findViewById(R.id.name);
				viewHolder.getView=(TextView)convertView.findViewById(R.id.get);
				viewHolder.programPic=(ImageView)convertView.findViewById(R.id.pic);
		        convertView.setTag(viewHolder);
		      }else{
		    	viewHolder=(ViewHolder)convertView.getTag();
		      }
			Prize temp = list.get(position);
			String name = temp.name;
			// A null name is written as empty text, so a recycled row never shows an earlier
			// prize's name.
			if(name != null){
				viewHolder.nameTxt.setText(name);
			}else{
				viewHolder.nameTxt.setText("");
			}
			// The received label is shown only for prizes with hasInputInfo and hidden otherwise,
			// so recycled rows are reset here too.
			if(temp.hasInputInfo){
				viewHolder.getView.setText(R.string.received);
				viewHolder.getView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.getView.setVisibility(View.GONE);
			}
			// A null pic hands the helper a null URL along with the same default image resource.
			if(temp.pic != null){
				imageLoaderHelper.loadImage(viewHolder.programPic, temp.pic, ResData.getInstance().getResourceId(getActivity(), "list_item_default", 2));
			}else{
				imageLoaderHelper.loadImage(viewHolder.programPic, null, ResData.getInstance().getResourceId(getActivity(), "list_item_default", 2));
			}
			return convertView;
		}
		
	}

	public static class ViewHolder{
		public TextView nameTxt;//奖品名称
		public TextView getView;//已领取；只有领取了该奖品才显示该textview
		public ImageView programPic;//节目图片
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the list are one past the index into prizes, so position 1 opens
		// prizes[0].
		Prize prize = prizes.get(position - 1);
		// The detail screen gets winId, name, the large picture and hasInputInfo inside a Bundle
		// stored under the "bundle" extra.
		Bundle bundle = new Bundle();
		bundle.putInt("id",prize.winId);
		bundle.putString("name",prize.name);
		bundle.putString("pic",prize.bigPic);
		bundle.putBoolean("hasInputInfo", prize.hasInputInfo);
		openPrizeDetailActivity(bundle);
	}

	private void openPrizeDetailActivity(Bundle bundle){
		Intent intent=new Intent(mActivity,PrizeDetailActivity.class);
		intent.putExtra("bundle", bundle);
		// Started for a result, so onActivityResult runs when the detail screen closes.
		startActivityForResult(intent, 12);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pending request is cancelled and needLoadData is set, so the data is fetched again the
		// next time the fragment is set up.
		if(prizeListTask!=null){
			needLoadData = true;
			prizeListTask.cancel(true);
			Log.e("MyPrizeFragment", "onDestroy cancel task");
		}
		Log.e("MyPrizeFragment", "onDestroy");
	}
	
	/**
	 * 手动启动刷新
	 */
	public void manuRefresh(){
		// Shows the refresh header first; if a request is already pending, getData does nothing
		// and that request's onNetEnd closes the header.
		ptrListView.setRefreshing(true);
		this.getDefaultData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads regardless of requestCode and resultCode, so any screen started for a result
		// from here brings back a fresh first page.
		manuRefresh();
	}
}
