/*
 * Loads the equipment shop groups through GetNpcListTask into shopDatas and shows them in an
 * expandable list. getNpcData shows the progress layout and starts the task only when shopDatas is
 * empty and no task is running. onNetEnd hides the progress, shows an error or no-data text, and
 * on success builds the adapter with a slide-in animation. A click on an item row opens
 * EquipDetailActivity with the id from the row's tag, and a click on the error text retries the
 * load.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.EquipDetailActivity;
import com.torsazo.talktvgame.adapter.EquipShopListAdapter;
import com.torsazo.talktvgame.entity.EquipShopData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.GetNpcListTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 装备商店Fragment
 *
 */
public class EquipShopFragment extends BaseNetConnectionFragment implements View.OnClickListener {
	
	private ExpandableListView listView;
	private EquipShopListAdapter adapter;
	private LinearLayout progressBar;
	private TextView errTextView;
	/**
	 * This list is handed to the task to be filled in place; its size decides whether a fetch is
	 * needed and whether the no-data text shows.
	 */
	private ArrayList<EquipShopData> shopDatas = new ArrayList<EquipShopData>();
	private GetNpcListTask getNpcListTask;

	public static EquipShopFragment newInstance() {

		EquipShopFragment equipShopFragment = new EquipShopFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.fragment_equip);
		equipShopFragment.setArguments(bundle);
		return equipShopFragment;
	}

	@Override
	protected void initViews(View view) {

		listView = (ExpandableListView) view.findViewById(R.id.listView);
		errTextView = (TextView) view.findViewById(R.id.err_text);
		progressBar = (LinearLayout) view.findViewById(R.id.progressBarLayout);
		ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper();
		ImageView loadingImg = (ImageView) view.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
		errTextView.setOnClickListener(this);
		// The first time the list gains focus once an adapter exists, every group is expanded and
		// the listener removes itself, so later focus changes leave the user's collapsed groups
		// alone.
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus && adapter != null) {

					for(int i=0; i<adapter.getGroupCount(); i++) {
						listView.expandGroup(i);
					}
					
					listView.setOnFocusChangeListener(null);
				}
			}
		});
		new ImageLoaderHelper().pauseOnScroll(listView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getNpcData();
	}
	
	/**
	 * 初始化装备商店数据
	 */
	private void initEquipShop() {

		if (shopDatas.size() > 0) {
			// The adapter receives this fragment; onClick handles layout_equip_item views, whose
			// tag must hold an Integer equipment id.
			adapter = new EquipShopListAdapter(this, shopDatas);
			listView.setAdapter(adapter);
	        
            Animation  animation  =  AnimationUtils.loadAnimation(mActivity, R.anim.slide_left);   
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            listView.setLayoutAnimation(controller);   
            listView.startLayoutAnimation();
		}
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
	}
	
	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}
	
	@Override
	public void onNetEnd(int status, String errorMsg, String method, boolean isLoadMore) {
		
		if ("getNpcList".equals(method)) {
			
			// Status 2 is success; 0, 1, 3 and 4 all show the load-error text, and any other code
			// changes no view but still clears the task.
			switch (status) {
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
				// A successful load that returns no groups leaves no_data visible and builds no
				// adapter.
				errTextView.setVisibility(shopDatas.size() > 0 ? View.GONE : View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				initEquipShop();
				break;
			}
			// Clearing the reference lets the error-text click start a new task.
			getNpcListTask = null;
		}
	}
	
	private void getNpcData() {
		if (shopDatas.size() == 0 && getNpcListTask == null) {
			
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			getNpcListTask = new GetNpcListTask(this, "getNpcList");
			getNpcListTask.executeParallel(getActivity(), shopDatas);
		}
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.layout_equip_item:
			// Unboxing throws NullPointerException if the row has no tag.
			int equipId = (Integer)view.getTag();
			Intent intent = new Intent(getActivity(), EquipDetailActivity.class);
			intent.putExtra("id", equipId);
			startActivity(intent);
			break;
			
        case R.id.err_text:
			getNpcData();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Cancels a load still in flight so its callback does not reach views that no longer
		// exist.
		if (getNpcListTask != null) {
			getNpcListTask.cancel(true);
		}
	}
	
}
