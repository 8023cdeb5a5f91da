/*
 * Shows a column's heroes as an expandable list: each group is one entry of atrributeColumnData,
 * and each child row shows up to five heroes from that group's program list. After the activity is
 * created, a handler posts a delayed load that starts a GetDotaShopListTask and hands it the
 * shared atrributeColumnData list. The task reports back through onNetEnd, which either shows an
 * error text or builds the adapter over that same list. The columnTask field is non-null while a
 * request is pending, so neither the handler nor the error-text retry starts a second one. Tapping
 * a hero slot opens HeroDetailActivity with that hero's id and name.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.HeroDetailActivity;
import com.torsazo.talktvgame.entity.HeroData;
import com.torsazo.talktvgame.entity.HerosAttributeData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.GetDotaShopListTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class HerosAttributeFragment extends BaseNetConnectionFragment implements OnClickListener {

	/**
	 * The same list instance is passed to the task and later wrapped by the adapter, so the
	 * adapter shows whatever this list holds when onNetEnd reports code 2.
	 */
	private ArrayList<HerosAttributeData> atrributeColumnData = new ArrayList<HerosAttributeData>();
	private TextView errTextView;
	private LinearLayout progressBar;
	private ExpandableListView expandableListView;
	private int columnId;
	
	/**
	 * Set when getData starts a request and cleared when onNetEnd handles "getDotaShopList";
	 * getData and onDestroy use it to tell whether a request is pending.
	 */
	private GetDotaShopListTask columnTask;
	private ImageLoaderHelper imageLoaderHelper;
	
	/**
	 * Keeps the layout resource under "resId" and the column under "columnId" in the arguments
	 * bundle, which Android restores when the fragment is re-created, unlike plain fields.
	 */
	public static HerosAttributeFragment newInstance(int columnId) {

		HerosAttributeFragment f = new HerosAttributeFragment();
		Bundle args = new Bundle();
		args.putInt("resId", R.layout.attribute_column_fragment); 
		args.putInt("columnId", columnId);
		
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the column falls back to 0.
		columnId = getArguments() != null ? getArguments().getInt("columnId") : 0;
		initUtils();
	}
	
	private void initUtils(){
		imageLoaderHelper = new ImageLoaderHelper();
	}

	@Override
	protected void initViews(View v) {
		
		errTextView = (TextView) v.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		
		progressBar = (LinearLayout) v.findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView)v.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(
				loadingImg, 
				null, 
				ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
		
		expandableListView = (ExpandableListView)v.findViewById(R.id.expandableListView);
		imageLoaderHelper.pauseOnScroll(expandableListView);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The flag is cleared before posting, so a later onActivityCreated on this instance queues
		// no second load unless something sets it again.
		if(needLoadData){
			needLoadData = false;
			
			// The Handler is created on the main thread, so getDefaultData runs there about 80 ms
			// later, after onActivityCreated has returned; the message code 1 is never examined.
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}

	/**
	 * Being static it has no implicit outer reference; it reaches the fragment only through this
	 * field, which stays referenced until the delayed message is handled.
	 */
	private static final class LoadDataHandler extends Handler{
		HerosAttributeFragment fragment;
		public LoadDataHandler(HerosAttributeFragment _fragment){
			fragment = _fragment;
		}
		@Override
		public void handleMessage(Message msg) {
			fragment.getDefaultData();
		}
	}
	
private void getDefaultData(){
		
		// Shared by the first load and the error-text retry, so both go through the
		// pending-request check in getData.
		getData(columnId, 0, 20, false);
	}
	
	private void getData(int columnId, int offset, int count, boolean isLoadMore){
		
		// While a request is pending this does nothing, so repeated taps on the error text never
		// start parallel tasks.
		if(columnTask == null){
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// This name must match the method string checked in onNetEnd, otherwise columnTask is
			// never cleared and no further load can start.
			columnTask = new GetDotaShopListTask(this,"getDotaShopList");
			columnTask.executeParallel(mActivity,columnId,atrributeColumnData);
		}
	}


	@Override
	public void onNetBegin(String taskName, boolean isLoadMore) {
		
		if("columnVideoListNew".equals(taskName)){
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCancel(String taskName, boolean isLoadMore) {
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		
		
		if("getDotaShopList".equals(method)){
			
			// Codes 0, 1, 3 and 4 show the loading error text. Code 2 is the only one that
			// attaches the adapter, and updateProgramList then hides the text view. Any other code
			// leaves the views unchanged, but columnTask is still cleared below.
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
					
					updateProgramList();
					break;
					
				default:
					break;
			}
			// Cleared for every code so a tap on the error text can start a new request.
			columnTask = null;
		}
		
	}
	
	@Override
	public void onDestroy() {
		
		// Only a request still pending is cancelled; finished requests have already reset
		// columnTask to null in onNetEnd.
		if (columnTask != null) {
			columnTask.cancel(true);
		}
	
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
			// The error text acts as the retry button; getData's null check keeps it from starting
			// a second request.
			case R.id.err_text:
				getDefaultData();
				break;
			default:
				break;
		}
	}
	
	
	
	/**
	 * Builds a fresh adapter over the shared list on each call, opens the first group and replays
	 * the slide_left layout animation on the rows.
	 */
	private void updateProgramList() {
		HerosAttributeAdapter adapter = new HerosAttributeAdapter(atrributeColumnData);
		expandableListView.setAdapter(adapter);
		expandableListView.expandGroup(0);
		errTextView.setVisibility(View.GONE);
		
		Animation animation =  AnimationUtils.loadAnimation(mActivity, R.anim.slide_left);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		expandableListView.setLayoutAnimation(controller);
		expandableListView.startLayoutAnimation();
	}
	
	/**
	 * Callers put programId as a long and programName as a string; putExtras copies them into the
	 * intent for HeroDetailActivity.
	 */
	private void openProgramActivitiy(Bundle bundle) {

		Intent programIntent = new Intent(mActivity, HeroDetailActivity.class);
		programIntent.putExtras(bundle);
		startActivity(programIntent);
	}
	/**
	 * Groups are the list entries; a group's children are rows of five heroes from its program
	 * list, so child c covers heroes 5c to 5c+4.
	 */
	private class HerosAttributeAdapter extends BaseExpandableListAdapter{
		private ArrayList<HerosAttributeData> attributeColumnDatas;

		public HerosAttributeAdapter(ArrayList<HerosAttributeData> attributeColumnDatas) {
			this.attributeColumnDatas = attributeColumnDatas;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is ignored, so slots set to GONE
			// in one row never carry over to another.
			ChildrenViewHolder childrenViewHolder = new ChildrenViewHolder();
			View linearLayout = LayoutInflater.from(mActivity).inflate(R.layout.attribute_column_line, null);
			childrenViewHolder.nameOne = (TextView) linearLayout.findViewById(R.id.name_one);
			childrenViewHolder.nameTwo = (TextView) linearLayout.findViewById(R.id.name_two);
			childrenViewHolder.nameThree = (TextView) linearLayout.findViewById(R.id.name_three);
			childrenViewHolder.nameFour = (TextView) linearLayout.findViewById(R.id.name_four);
			childrenViewHolder.nameFive = (TextView) linearLayout.findViewById(R.id.name_five);
			childrenViewHolder.picOne = (ImageView) linearLayout.findViewById(R.id.pic_one);
			childrenViewHolder.picTwo = (ImageView) linearLayout.findViewById(R.id.pic_two);
			childrenViewHolder.picThree = (ImageView) linearLayout.findViewById(R.id.pic_three);
			childrenViewHolder.picFour = (ImageView) linearLayout.findViewById(R.id.pic_four);
			childrenViewHolder.picFive = (ImageView) linearLayout.findViewById(R.id.pic_five);
			childrenViewHolder.one = (RelativeLayout) linearLayout.findViewById(R.id.one);
			childrenViewHolder.two = (RelativeLayout) linearLayout.findViewById(R.id.two);
			childrenViewHolder.three = (RelativeLayout) linearLayout.findViewById(R.id.three);
			childrenViewHolder.four = (RelativeLayout) linearLayout.findViewById(R.id.four);
			childrenViewHolder.five = (RelativeLayout) linearLayout.findViewById(R.id.five);
			
			HerosAttributeData herosAttributeData = getGroup(groupPosition);
			final ArrayList<HeroData> programs = herosAttributeData.program;
			if(programs!=null){
				// Slot k of row c shows hero 5c+k only if that index exists; with 12 heroes, row 2
				// fills slots one and two from indices 10 and 11 and hides slots three to five.
				if(childPosition*5<programs.size()){
					final HeroData p1 = programs.get(childPosition * 5);
					// An empty name or icon URL leaves the text or image from the inflated layout
					// unchanged.
					if(!TextUtils.isEmpty(p1.name)){
						childrenViewHolder.nameOne.setText(p1.name);
					}
					if(!TextUtils.isEmpty(p1.picIcon)){
						imageLoaderHelper.loadImage(childrenViewHolder.picOne,
												p1.picIcon, 
												R.drawable.attribute_column_hero_defalut, 
												true);
					}
						// p1 is final so the listener can capture it; each tap opens the detail
						// screen for exactly this hero, and the other four slots follow the same
						// pattern.
						childrenViewHolder.one.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p1.id);
							bundle.putString("programName",p1.name);
							openProgramActivitiy(bundle);
						}
					});
				}else{
					childrenViewHolder.one.setVisibility(View.GONE);
				}
					
				if(childPosition*5+1<programs.size()){
					final HeroData p2 = programs.get(childPosition * 5 + 1);
					if(!TextUtils.isEmpty(p2.name)){
						childrenViewHolder.nameTwo.setText(p2.name);
					}
					if(!TextUtils.isEmpty(p2.picIcon)){
						imageLoaderHelper.loadImage(childrenViewHolder.picTwo,
												p2.picIcon, 
												R.drawable.attribute_column_hero_defalut, 
												true);
					}
					childrenViewHolder.two.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p2.id);
							bundle.putString("programName",p2.name);
							openProgramActivitiy(bundle);
						}
					});
				}else{
					childrenViewHolder.two.setVisibility(View.GONE);
				}
				
				if(childPosition*5+2<programs.size()){
					final HeroData p3 = programs.get(childPosition * 5 + 2);
					if(!TextUtils.isEmpty(p3.name)){
						childrenViewHolder.nameThree.setText(p3.name);
					}
					if(!TextUtils.isEmpty(p3.picIcon)){
						imageLoaderHelper.loadImage(childrenViewHolder.picThree,
												p3.picIcon, 
												R.drawable.attribute_column_hero_defalut, 
												true);
					}
					childrenViewHolder.three.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p3.id);
							bundle.putString("programName",p3.name);
							openProgramActivitiy(bundle);
						}
					});
				}else{
					childrenViewHolder.three.setVisibility(View.GONE);
				}
				
				if(childPosition*5+3<programs.size()){
					final HeroData p4 = programs.get(childPosition * 5 + 3);
					if(!TextUtils.isEmpty(p4.name)){
						childrenViewHolder.nameFour.setText(p4.name);
					}
					if(!TextUtils.isEmpty(p4.picIcon)){
						imageLoaderHelper.loadImage(childrenViewHolder.picFour,
												p4.picIcon, 
												R.drawable.attribute_column_hero_defalut, 
												true);
					}
					childrenViewHolder.four.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p4.id);
							bundle.putString("programName",p4.name);
							openProgramActivitiy(bundle);
						}
					});
				}else{
					childrenViewHolder.four.setVisibility(View.GONE);
				}
			
				if(childPosition*5+4<programs.size()){
					final HeroData p5 = programs.get(childPosition * 5 + 4);
					if(!TextUtils.isEmpty(p5.name)){
						childrenViewHolder.nameFive.setText(p5.name);
					}
					if(!TextUtils.isEmpty(p5.picIcon)){
						imageLoaderHelper.loadImage(childrenViewHolder.picFive,
												p5.picIcon, 
												R.drawable.attribute_column_hero_defalut, 
												true);
					}
					
					childrenViewHolder.five.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p5.id);
							bundle.putString("programName",p5.name);
							openProgramActivitiy(bundle);
						}
					});
				}else{
					childrenViewHolder.five.setVisibility(View.GONE);
					childrenViewHolder.picFive.setImageResource(R.drawable.ic_ab_back_holo_light);
				}
			}
			return linearLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The row count is the hero count divided by 5, rounded up: 12 heroes give 12/5 = 2
			// with remainder 2, so 3 rows, while 10 give exactly 2. A null program list gives 0
			// rows.
			int count = 0;
			int size = 0;
			// The size check keeps get(groupPosition) from running on an empty list.
			if(attributeColumnDatas.size()>0){
				ArrayList<HeroData> programs = attributeColumnDatas.get(groupPosition).program;
				if(programs!=null){
					size = programs.size();
					count = size/5;
					count = (size%5==0) ? count : count+1;
				}
			}
			return count;
		}

		@Override
		public HerosAttributeData getGroup(int groupPosition) {
			return attributeColumnDatas.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// A null list counts as zero groups.
			return (null == attributeColumnDatas) ? 0 : attributeColumnDatas.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder = null;
			// Group views are reused through the tagged holder, so an empty name clears the
			// previous text.
			if(null==convertView){
				groupViewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.attribute_column_group_item, null);
				groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				groupViewHolder.picView = (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(groupViewHolder);
			}else{
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			
			HerosAttributeData attributeColumnData = getGroup(groupPosition);
			
			String name = attributeColumnData.name;
			if(!TextUtils.isEmpty(name)){
				groupViewHolder.nameView.setText(name);
			}else{
				groupViewHolder.nameView.setText("");
			}
			
			// The icon is loaded on every bind, whether the view is new or reused, with a
			// placeholder looked up by name through ResData.
			imageLoaderHelper.loadImage(
										groupViewHolder.picView,
										attributeColumnData.icon, 
										ResData.getInstance().getResourceId(getActivity(), "list_item_default", 2),
										true);
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children are not selectable as list items; taps are handled instead by the listeners
		 * attached to each hero slot in getChildView.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
		
	}
	
	/**
	 * Holds the two views of a group row; it is stored as the view's tag so reused rows skip
	 * findViewById.
	 */
	static class GroupViewHolder{
		public TextView nameView;
		public ImageView picView;
	}
	/**
	 * The fields map to slots one to five of a child row, each with its name text, its icon and
	 * the clickable container that is set to GONE when the slot has no hero.
	 */
	static class ChildrenViewHolder{
		public TextView nameOne,nameTwo,nameThree,nameFour,nameFive;
		public ImageView picOne,picTwo,picThree,picFour,picFive;
		public RelativeLayout one,two,three,four,five;
	}
}
