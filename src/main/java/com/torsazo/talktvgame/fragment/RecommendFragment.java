/*
 * Builds the recommendation page: a banner gallery with one star marker per picture, then one
 * block per column, loaded by GetRecommendTask into recommendPageData. A delayed handler message
 * or a pull-to-refresh calls getRecommandDetail, which starts a task only when none is running.
 * onNetBegin and onNetEnd switch the loading and error views and call updateUI on success.
 * updateUI rebuilds the banner and column blocks, and the click listeners read Bundles stored as
 * view tags to open program, column, web, league or external app screens. recommandDetailTask and
 * needLoadData together track whether a load is pending or must be retried.
 */
package com.torsazo.talktvgame.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.ColumnActivity;
import com.torsazo.talktvgame.activity.LeagueActivity;
import com.torsazo.talktvgame.activity.NewsZoneActivity;
import com.torsazo.talktvgame.activity.ProgramActivity;
import com.torsazo.talktvgame.activity.RecommendAppActivity;
import com.torsazo.talktvgame.activity.WebBrowserActivity;
import com.torsazo.talktvgame.adapter.GalleryAdapter;
import com.torsazo.talktvgame.entity.ColumnData;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.RecommendData;
import com.torsazo.talktvgame.entity.RecommendPageData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.GetRecommendTask;
import com.torsazo.talktvgame.temp.FocusGallery;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;
import com.torsazo.talktvgame.widget.RecommendLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecommendFragment extends BaseNetConnectionFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>{

	private PullToRefreshScrollView ptrScrollView;
	private FocusGallery picViewPager;
	private LinearLayout picStarsLayout;
	private TextView picTitleTextView;
	/**
	 * Handed to each GetRecommendTask, and read by updateFocusLayout and updateColumnLayout once
	 * the task reports code 2.
	 */
	private RecommendPageData recommendPageData = new RecommendPageData();
	/**
	 * The banner items; updateFocusLayout replaces it with the same list given to the
	 * GalleryAdapter, so gallery positions index it directly.
	 */
	ArrayList<RecommendData> list = new ArrayList<RecommendData>();
	private LinearLayout contentLayout;
	private TextView errTextView;
	private LinearLayout progressBar;
	/**
	 * Non-null only while a load is in flight; getRecommandDetail starts nothing while it is set,
	 * and onNetEnd and onDestroy are where it ends.
	 */
	private GetRecommendTask recommandDetailTask;
	RecommendLayout recommendLayout;
	
	private RelativeLayout errlayout;
	
	private ImageLoaderHelper imageLoaderHelper;
	
	/**
	 * Stores the layout id under "resId" in the arguments rather than in a constructor, since
	 * fragments are created through their no-argument constructor.
	 */
	public static RecommendFragment newInstance(){
		RecommendFragment fragment = new RecommendFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.recommend_fragment);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	private final String TAG = "recommendFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initUtils();
	}
	
	private void initUtils(){
		imageLoaderHelper = new ImageLoaderHelper();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// needLoadData is cleared first so a second onActivityCreated does not queue another load;
		// it is set again when a task is cut off by detach or destroy.
		if(needLoadData ){
			needLoadData = false;
			// The load runs about 80 ms later on this thread's looper instead of inside this
			// callback.
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}
	
	/**
	 * Static nested class holding an explicit fragment reference; any message it receives triggers
	 * a load, the message code is not checked.
	 */
	private static final class LoadDataHandler extends Handler{
		
		RecommendFragment fragment;
		
		public LoadDataHandler(RecommendFragment fragment){
			this.fragment = fragment;
		}
		
		@Override
		public void handleMessage(Message msg) {
			fragment.getRecommandDetail();
		}
	}
	
	/**
	 * Becomes true after the first successful load and is never reset here, so later loads and
	 * failures leave the loaded content visible instead of showing the progress or error overlay
	 * again.
	 */
	private boolean hasData;

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		// Only the first load shows the spinner inside the error layout; a refresh over existing
		// content relies on the pull-to-refresh indicator.
		if(!hasData){
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			errlayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
		
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		
		// When the fragment is detached its views are not touched; the flag and cleared task let
		// the next onActivityCreated start a fresh load.
		if(isDetached()){
			Log.e("recommend", "detached");
			needLoadData = true;
			recommandDetailTask = null;
		}else{
			Log.e("recommend", "onNetEnd normal");
			// Only results tagged "recommendDetail" are handled, matching the method name passed
			// to the task in getRecommandDetail.
			if("recommendDetail".equals(method)){
				switch (code) {
					// Codes 0, 1, 3 and 4 are failures: a toast always appears, and the tappable
					// error text only when nothing was loaded before.
					case 0:
					case 1:
					case 3:
					case 4:
						DialogUtil.alertToast(mActivity, getString(R.string.net_err_tip1));
						if(!hasData){
							errTextView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							errlayout.setVisibility(View.VISIBLE);
						}
						ptrScrollView.onRefreshComplete();
						break;
					// Code 2 is success: content is rebuilt and every overlay hidden. Any other
					// code only clears the task reference below.
					case 2:
						hasData = true;
						ptrScrollView.onRefreshComplete();
						updateUI();
						errTextView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						errlayout.setVisibility(View.GONE);
						break;
				}
				// Clearing the reference lets the next refresh or error-text tap start a new task.
				recommandDetailTask = null;
			}
		}
	}
	

	@Override
	protected void initViews(View view) {
		ptrScrollView = (PullToRefreshScrollView) view.findViewById(R.id.ptrScollView);
		ptrScrollView.setOnRefreshListener(this);
		
		picViewPager = (FocusGallery) view.findViewById(R.id.pic_view);
		picStarsLayout = (LinearLayout) view.findViewById(R.id.pic_star);
		picTitleTextView = (TextView) view.findViewById(R.id.pic_title);
		
		picViewPager.setOnItemClickListener(focusItemClickListener);
		picViewPager.setOnItemSelectedListener(focusItemSelectedListener);
		// Asks parent views not to intercept touches, so horizontal swipes on the gallery are not
		// taken by the surrounding scroll view.
		picViewPager.requestDisallowInterceptTouchEvent(true);
		// Zero duration makes the gallery switch items with no animation.
		picViewPager.setAnimationDuration(0);
		
		contentLayout = (LinearLayout) view.findViewById(R.id.contentlayout);
		errTextView = (TextView) view.findViewById(R.id.err_text);
		// Tapping the error text retries through the same guarded entry point as a
		// pull-to-refresh.
		errTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getRecommandDetail();
			}
		});
		progressBar =  (LinearLayout) view.findViewById(R.id.progressBarLayout);
		recommendLayout = (RecommendLayout) view.findViewById(R.id.recommend_layout);
		
		errlayout = (RelativeLayout) view.findViewById(R.id.errLayout);
		ImageView loadingImg  = (ImageView) view.findViewById(R.id.loading_img);
		
		imageLoaderHelper.loadImage(loadingImg, null,
				ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pulls made while a task is still running start nothing; the refresh indicator is
		// completed when that running task ends in onNetEnd.
		getRecommandDetail();
	}
	
	private void getRecommandDetail() {
		// Guard that keeps at most one recommendation task running at a time.
		if(recommandDetailTask == null){
			recommandDetailTask = new GetRecommendTask(this, "recommendDetail");
			recommandDetailTask.executeParallel(mActivity,recommendPageData);
		}
	}

	private void updateUI() {
		updateFocusLayout();
		
		updateColumnLayout();
		recommendLayout.setVisibility(View.VISIBLE);
		
		// Set after the first data arrives, limiting pulls to the top edge; scrolling stays
		// enabled while the refresh indicator shows.
		ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrScrollView.setScrollingWhileRefreshingEnabled(true);
		
	}


	/**
	 * 大图片和下面的星
	 */
	private void updateFocusLayout() {
		// Returns before touching the adapter when the task left no banner list, so the previous
		// banner stays.
		list = recommendPageData.recommendDatas;
		if(list == null) return;
		
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		GalleryAdapter adapter = new GalleryAdapter(mActivity, list);
		picViewPager.setAdapter(adapter);
		bigPicSize = list.size();
		// Old stars are removed only when the new list has items; an empty list leaves the
		// previous stars and title in place.
		if(bigPicSize > 0) {
			picStarsLayout.removeAllViews();
		}
		for (int i = 0; i < bigPicSize; i++) {
			FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.rcmd_pic_star, null);
			// The index is stored as the tag so onPicSelected can find the star for position i
			// with findViewWithTag(i).
			frame.setTag(i);
			// The first star starts focused to match the gallery's initial position 0; the others
			// keep the layout's default image.
			if (i == 0) {
				((ImageView) frame.findViewById(R.id.imageView)).setImageResource(R.drawable.rcmd_pic_star_focus);
			}
			picStarsLayout.addView(frame);
		}
		if(bigPicSize > 0) {
			picTitleTextView.setText(list.get(0).name);
		}
	}
	
	/**
	 * 每一个节目，  以及他的图片
	 */
	private void updateColumnLayout() {
		// Clears all previous column blocks on every successful load, then appends one block per
		// column in list order; a null list leaves the area empty.
		ArrayList<ColumnData> columns = recommendPageData.columnDatas;
		contentLayout.removeAllViews();
		if(columns != null){
			View view = null;
			for(ColumnData columnData : columns){
				view = generateColumnViews(columnData);
				contentLayout.addView(view);
			}
		}
	}
	
	
	/**
	 * Lays programs out two per row starting at index start. Rows are size minus start, halved and
	 * rounded down, so an odd remainder drops the last program: with 6 programs and start 1, 5
	 * remain, 2 rows show indices 1-2 and 3-4, and index 5 is not shown.
	 */
	private LinearLayout generateNormalViews(ArrayList<ProgramData> programs,int start) {
		if(programs == null) return null;
		int size = programs.size();
		size = size - start;
		int circleSize = size/2;
		LinearLayout viewGroup = new LinearLayout(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		viewGroup.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < circleSize; i++) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.rcmd_normal_item, null);
			// Row i takes the pair at indices start + 2i and start + 2i + 1; a null entry leaves
			// that half of the row with the layout's defaults and no click handler.
			ProgramData p1 = programs.get(i * 2 + start);
			
			String name, url, intro;
			if (p1 != null) {
				ImageView image1 = (ImageView) ll.findViewById(R.id.imageView1);
				TextView tvName1 = (TextView) ll.findViewById(R.id.name1);
				TextView tvIntro1 = (TextView) ll.findViewById(R.id.intro1);
				name = p1.name;
				if (!TextUtils.isEmpty(name)) {
					tvName1.setText(name);
				}
				intro = p1.updateName;
				if (!TextUtils.isEmpty(intro)) {
					tvIntro1.setText(intro);
				}
				
				url = p1.pic;
				if (!TextUtils.isEmpty(url)) {
					imageLoaderHelper.loadImage(image1, url, ResData.getInstance().getResourceId(getActivity(), "default_normal", 2) , true);
				}
				// The Bundle tag carries id and name for whichever click listener is attached
				// below.
				Bundle bundle = new Bundle();
				bundle.putLong("id", p1.programId);
				bundle.putString("name", p1.name);
				image1.setTag(bundle);
				// Items with a positive pcount open as a column, the rest as a single program.
				if(p1.pcount > 0){
					image1.setOnClickListener(onColumnItemClickListener);
				}else{
					image1.setOnClickListener(onProgramItemClickListener);
				}
			}

			ProgramData p2 = programs.get(i * 2 + start + 1);
			if (p2 != null) {
				ImageView image1 = (ImageView) ll.findViewById(R.id.imageView2);
				TextView tvName1 = (TextView) ll.findViewById(R.id.name2);
				TextView tvIntro1 = (TextView) ll.findViewById(R.id.intro2);
				name = p2.name;
				if (!TextUtils.isEmpty(name)) {
					tvName1.setText(name);
				}
				intro = p2.updateName;
				if (!TextUtils.isEmpty(intro)) {
					tvIntro1.setText(intro);
				}
				url = p2.pic;
				if (!TextUtils.isEmpty(url)) {
					imageLoaderHelper.loadImage(image1, url, ResData.getInstance().getResourceId(getActivity(), "default_normal", 2) ,true);
				}
				Bundle bundle = new Bundle();
				bundle.putLong("id", p2.programId);
				bundle.putString("name", p2.name);
				image1.setTag(bundle);
				
				if(p2.pcount > 0){
					image1.setOnClickListener(onColumnItemClickListener);
				}else{
					image1.setOnClickListener(onProgramItemClickListener);
				}
			}
			viewGroup.addView(ll, lp);
		}
		return viewGroup;
	}

	/**
	 * Needs at least three programs, otherwise returns null and generateColumnViews then adds no
	 * normal rows either. The first program uses its vertical picture picV, the next two use pic.
	 */
	private LinearLayout generateVerticalViews(ArrayList<ProgramData> programs) {
		if (programs == null || programs.size() < 3)
			return null;
		
		LinearLayout ll = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.rcmd_vertical_item, null);
		String name, url, intro;
		ProgramData p1 = programs.get(0);
		if (p1 != null) {
			ImageView image1 = (ImageView) ll.findViewById(R.id.imageView);
			TextView tvName1 = (TextView) ll.findViewById(R.id.name);
			TextView tvIntro1 = (TextView) ll.findViewById(R.id.intro);
			name = p1.name;
			if (!TextUtils.isEmpty(name)) {
				tvName1.setText(name);
			}
			intro = p1.updateName;
			if (!TextUtils.isEmpty(intro)) {
				tvIntro1.setText(intro);
			}
			url = p1.picV;
			if (!TextUtils.isEmpty(url)) {
				imageLoaderHelper.loadImage(image1, url, ResData.getInstance().getResourceId(mActivity, "default_vertical", 2) ,true);
			}
			Bundle bundle = new Bundle();
			bundle.putLong("id", p1.programId);
			bundle.putString("name", p1.name);
			image1.setTag(bundle);
			
			if(p1.pcount > 0){
				image1.setOnClickListener(onColumnItemClickListener);
			}else{
				image1.setOnClickListener(onProgramItemClickListener);
			}
		}

		ProgramData p2 = programs.get(1);
		if (p2 != null) {
			ImageView image1 = (ImageView) ll.findViewById(R.id.imageView1);
			TextView tvName1 = (TextView) ll.findViewById(R.id.name1);
			TextView tvIntro1 = (TextView) ll.findViewById(R.id.intro1);
			name = p2.name;
			if (!TextUtils.isEmpty(name)) {
				tvName1.setText(name);
			}
			intro = p2.updateName;
			if (!TextUtils.isEmpty(intro)) {
				tvIntro1.setText(intro);
			}
			url = p2.pic;
			if (!TextUtils.isEmpty(url)) {
				imageLoaderHelper.loadImage(image1, url, ResData.getInstance().getResourceId(getActivity(), "default_normal", 2) ,true);
			}
			Bundle bundle = new Bundle();
			bundle.putLong("id", p2.programId);
			bundle.putString("name", p2.name);
			image1.setTag(bundle);
			
			if(p2.pcount > 0){
				image1.setOnClickListener(onColumnItemClickListener);
			}else{
				image1.setOnClickListener(onProgramItemClickListener);
			}
		}

		ProgramData p3 = programs.get(2);
		if (p3 != null) {
			ImageView image1 = (ImageView) ll.findViewById(R.id.imageView2);
			TextView tvName1 = (TextView) ll.findViewById(R.id.name2);
			TextView tvIntro1 = (TextView) ll.findViewById(R.id.intro2);
			name = p3.name;
			if (!TextUtils.isEmpty(name)) {
				tvName1.setText(name);
			}
			intro = p3.updateName;
			if (!TextUtils.isEmpty(intro)) {
				tvIntro1.setText(intro);
			}
			url = p3.pic;
			if (!TextUtils.isEmpty(url)) {
				imageLoaderHelper.loadImage(image1, url, ResData.getInstance().getResourceId(getActivity(), "default_normal", 2) ,true);
			}
			Bundle bundle = new Bundle();
			bundle.putLong("id", p3.programId);
			bundle.putString("name", p3.name);
			image1.setTag(bundle);
			
			if(p3.pcount > 0){
				image1.setOnClickListener(onColumnItemClickListener);
			}else{
				image1.setOnClickListener(onProgramItemClickListener);
			}
		}
		return ll;
	}

	/**
	 * Shows only the first program, using its horizontal picture picH; an empty or null list
	 * returns null.
	 */
	private RelativeLayout generateHorizontalViews(ArrayList<ProgramData> programs) {
		if (programs == null || programs.size() <= 0)
			return null;
		
		RelativeLayout ll = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.rcmd_horizontal_item, null);
		ImageView image1 = null;
		TextView tvName1 = null;
		TextView tvIntro1 = null;
		String name = null, url = null, intro = null;

		ProgramData p1 = programs.get(0);
		if (p1 != null) {
			image1 = (ImageView) ll.findViewById(R.id.imageView);
			tvName1 = (TextView) ll.findViewById(R.id.name);
			tvIntro1 = (TextView) ll.findViewById(R.id.intro);
			name = p1.name;
			if (!TextUtils.isEmpty(name)) {
				tvName1.setText(name);
			}
			intro = p1.updateName;
			if (!TextUtils.isEmpty(intro)) {
				tvIntro1.setText(intro);
			}
			url = p1.picH;
			if (!TextUtils.isEmpty(url)) {
				imageLoaderHelper.loadImage(image1, url, ResData.getInstance().getResourceId(mActivity, "default_horizontal", 2) ,true);
			}
			Bundle bundle = new Bundle();
			bundle.putLong("id", p1.programId);
			bundle.putString("name", p1.name);
			image1.setTag(bundle);
			
			if(p1.pcount > 0){
				image1.setOnClickListener(onColumnItemClickListener);
			}else{
				image1.setOnClickListener(onProgramItemClickListener);
			}
		}
		return ll;
	}

	private RelativeLayout generateTitleViews(ColumnData columnData) {
		if(columnData == null) return null;
		RelativeLayout ll = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.rcmd_column_title_layout, null);
		TextView title = (TextView) ll.findViewById(R.id.column_title);
		String name = columnData.name;
		if (!TextUtils.isEmpty(name)) {
			title.setText(name);
		}
		// This id tag is replaced a few lines below by the Bundle, which is the tag
		// columnOnClickListener reads.
		ll.setTag(columnData.id);
		Bundle bundle = new Bundle();
		bundle.putLong("id", columnData.id);
		bundle.putString("name", name);
		bundle.putInt("type", columnData.type);
		bundle.putString("url", columnData.downloadUrl);
		bundle.putString("identify", columnData.identifyName);
		bundle.putString("appName", columnData.appName);
		ll.setTag(bundle);
		ll.setOnClickListener(columnOnClickListener);
		return ll;
	}
	
	
	/**
	 * Column titles with type 1 open the column screen and type 14 opens or offers to download an
	 * external app; any other type does nothing on click.
	 */
	View.OnClickListener columnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Bundle temp = (Bundle) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putLong("columnId", temp.getLong("id"));
			bundle.putString("columnName", temp.getString("name"));
			
			int type = temp.getInt("type");
			String url = temp.getString("url");
			String identify = temp.getString("identify");
			String appName = temp.getString("appName");
			if(type == 1){
				openColumnActivity(bundle);
			}else if(type == 14){
				actionOpenApp(identify, url, appName);
			}
		}
	};
	
	/**
	 * picType 3 shows only paired rows; 1 shows one horizontal item then rows from index 1; 2
	 * shows a three-item vertical block then rows from index 3. Rows are added only if the lead
	 * block was built, and other picType values give just the title.
	 */
	private LinearLayout generateColumnViews(ColumnData columnData) {
		LinearLayout viewGroup = new LinearLayout(mActivity);
		viewGroup.setOrientation(LinearLayout.VERTICAL);
		
		View view =  generateTitleViews(columnData);
		if(view != null){
			viewGroup.addView(view);
		}
		// columnData is dereferenced here, so a null column reaches this line even though
		// generateTitleViews accepts null.
		if (columnData.picType == 3) {
			view = generateNormalViews(columnData.program,0);
			if(view != null){
				viewGroup.addView(view);
			}
		} else if (columnData.picType == 1) {
			view = generateHorizontalViews(columnData.program);
			if(view != null){
				viewGroup.addView(view);
				view = generateNormalViews(columnData.program,1);
				if(view != null){
					viewGroup.addView(view);
				}
			}
		} else if (columnData.picType == 2) {
			view = generateVerticalViews(columnData.program);
			if(view != null){
				viewGroup.addView(view);
				view = generateNormalViews(columnData.program,3);
				if(view != null){
					viewGroup.addView(view);
				}
			}
		}
		return viewGroup;
	}
	
	 
	private void openColumnActivity(Bundle bundle){
		Intent intent = new Intent(mActivity, ColumnActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed, leaving
	 * packageInfo null and leading to the download dialog.
	 */
	protected void actionOpenApp(String identify, final String url, final String appName) {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(identify, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			
			// Confirming the dialog opens url with ACTION_VIEW, so whatever handles that URI, such
			// as a browser, gets the download link.
			new AlertDialog.Builder(mActivity).setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
			}).setMessage(getString(R.string.download) + appName + getString(R.string.download_tip)).setTitle(R.string.more).create().show();
		}else {
			// getLaunchIntentForPackage can return null for an installed package with no launcher
			// entry; then nothing opens.
			Intent intent = packageManager.getLaunchIntentForPackage(identify);
			if (intent != null) {
				// NEW_TASK with RESET_TASK_IF_NEEDED brings up the other app in its own task
				// rather than on top of this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			}
		}
	}	 
	 
	/**
	 * Converts the tag's generic "id"/"name" keys to the "programId"/"programName" keys passed to
	 * ProgramActivity.
	 */
	private View.OnClickListener onProgramItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mActivity, "shouyejiemu");
			Bundle temp = (Bundle) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putLong("programId", temp.getLong("id"));
			bundle.putString("programName", temp.getString("name"));
			openProgramDetailActivity(bundle);
		}
	};
	
	/**
	 * Same tag as program items but mapped to "columnId"/"columnName" for ColumnActivity, the keys
	 * columnOnClickListener also uses.
	 */
	private View.OnClickListener onColumnItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mActivity, "shouyetitle");
			Bundle temp = (Bundle) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putLong("columnId", temp.getLong("id"));
			bundle.putString("columnName", temp.getString("name"));
			openColumnActivity(bundle);
		}
	};
	
	private void openProgramDetailActivity(Bundle bundle) {
		Intent intent = new Intent(mActivity, ProgramActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	private AdapterView.OnItemClickListener focusItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
			MobclickAgent.onEvent(mActivity, "focusclick");
			
			// Banner items are dispatched by type: 1 opens a program, 12 a web page, 13 the app
			// list, 14 a news zone, 15 the league screen; other types log the click only.
			int type = list.get(position).type;
			switch (type) {
			case 1:
				MobclickAgent.onEvent(mActivity, "banner", list.get(position).name);
				Bundle bundle = new Bundle();
				long programId = list.get(position).id;
				bundle.putLong("programId", programId);
				if (list.get(position).name != null) {
					bundle.putString("programName", list.get(position).name);
				}
				openProgramDetailActivity(bundle);
				break;
				
			case 12: 
				Intent iAd = new Intent(mActivity, WebBrowserActivity.class);
				RecommendData rcd = list.get(position);
				iAd.putExtra("url", rcd.url);
				iAd.putExtra("title", rcd.name);
				startActivity(iAd);
				break;
			case 13: //推荐
				Intent intent = new Intent(mActivity, RecommendAppActivity.class);
				startActivity(intent);
				break;
				
			case 14:
				Bundle webBundle = new Bundle();
				// The long id is narrowed to int for the "zoneId" extra.
				int typeId = (int) list.get(position).id;
				String title = list.get(position).name;
				webBundle.putInt("zoneId", typeId);
				webBundle.putString("title", title);
				Intent tabShopIntent = new Intent(getActivity(), NewsZoneActivity.class);
				tabShopIntent.putExtra("bundle", webBundle);
				startActivity(tabShopIntent);
				break;
				
			case 15:
				Intent leagueIntent = new Intent(getActivity(), LeagueActivity.class);
				startActivity(leagueIntent);
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener focusItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// NullPointerException is caught and printed so a missing star view does not crash the
			// selection callback.
			try{
				onPicSelected(arg2);
			}catch( NullPointerException e){
				e.printStackTrace();
			}
		}
	};

	private int bigPicSize = 0;

	/**
	 * Focuses the star at position and clears the image of every other star, then shows that
	 * item's name as the title; the loop covers list.size() stars, each found by its Integer tag.
	 */
	private void onPicSelected(int position) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ImageView ivStar = (ImageView) picStarsLayout.findViewWithTag(i).findViewById(R.id.imageView);
			if (i == position) {
				ivStar.setImageResource(R.drawable.rcmd_pic_star_focus);
			} else {
				ivStar.setImageDrawable(null);
			}
		}
		picTitleTextView.setText(list.get(position).name);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task still running at destroy is cancelled and needLoadData set, so the page reloads
		// when it is next created.
		if(recommandDetailTask != null){
			needLoadData = true;
			recommandDetailTask.cancel(true);
			Log.e(TAG, "onDestroy cancel task");
		}
		Log.e(TAG, "onDestroy");
	}
}
