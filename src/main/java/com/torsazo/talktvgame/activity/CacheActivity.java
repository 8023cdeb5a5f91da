/*
 * Shows a two-page cache center: page 0 of a ViewPager holds the downloading list and page 1 the
 * finished list. Two action bar tabs mirror the pages in both directions. A bottom menu with
 * select-all and delete buttons acts on whichever fragment is current. The edit action item
 * switches that fragment's edit state and swaps the bottom menu with the free-space label.
 * onCreate builds the pager before registering the broadcast receiver, because the receiver is
 * handed both fragment references and routes download events to them.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.offlinecache.fragment.CachedFragment;
import com.torsazo.offlinecache.fragment.CachingFragment;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.receiver.CacheDownloadReceiver;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CacheActivity extends BaseActivity implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener,View.OnClickListener {

	private ViewPager viewPager;
	CachedFragment cachedFragment;
	CachingFragment cachingFragment;
	TextView txtSpace;
	public LinearLayout menu;
	private Button selectAll,delete;
	private boolean selectedAll = false;
	/**
	 * Both flags are read only in finish, to decide whether leaving this screen should reopen the
	 * main screen.
	 */
	boolean isNotification;
	boolean isFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setTitle(R.string.cache_center);
		if(getIntent().getExtras()!=null){
			isNotification = getIntent().getExtras().containsKey("notification");
		}
		// True when this activity is the first in its task, so finishing it would leave no screen
		// of the app behind.
		isFirst = isTaskRoot();
		initViewPager();
		addInitTabs();
		registReceiver();
		menu = (LinearLayout) findViewById(R.id.viewPager_bottom_menu);
		selectAll = (Button) findViewById(R.id.viewPager_bottom_menu_all);
		selectAll.setOnClickListener(this);
		delete = (Button) findViewById(R.id.viewPager_bottom_menu_delete);
		delete.setOnClickListener(this);
		txtSpace = (TextView) findViewById(R.id.spaceSize);
		// Only when external storage is mounted; otherwise txtSpace keeps whatever text the layout
		// gives it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockCount = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			// StatFs values are long, so the products cannot overflow int. For example, 1,000,000
			// blocks of 4096 bytes give 4,096,000,000 bytes, which divided by 1024³ formats as
			// "3.81".
			long sizeSDAll = blockCount * blockSize;
			long sizeSDEnable = availableBlocks * blockSize;
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			String szSize = decimalFormat.format((double) sizeSDAll / (1024* 1024 * 1024));
			String szFree = decimalFormat.format((double) sizeSDEnable / (1024 * 1024 * 1024));
			// The format string receives the free size first, then the total size.
			String space = String.format(getString(R.string.cache_space), szFree,szSize);
			txtSpace.setText(space);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.viewPager_bottom_menu_all:
			// Each press flips the flag and the label together. Pages other than 0 and 1 are
			// ignored.
			selectedAll = !selectedAll;
			if(selectedAll){
				selectAll.setText(R.string.cancel_all);
				switch (viewPager.getCurrentItem()) {
				case 0:
					cachingFragment.selectAllItem();
					break;
				case 1:
					cachedFragment.selectAllItem();
					break;
				}
			}else{
				selectAll.setText(R.string.cache_center_all);
				switch (viewPager.getCurrentItem()) {
				case 0:
					cachingFragment.disSelectAllItem();
					break;
				case 1:
					cachedFragment.disSelectAllItem();
					break;
				}
			}
			break;
		// Deletes only the selected items of the page that is currently shown.
		case R.id.viewPager_bottom_menu_delete:
			switch (viewPager.getCurrentItem()) {
			case 0:
				cachingFragment.deleteSelectedItem();
				break;
			case 1:
				cachedFragment.deleteSelectedItem();
				break;
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.cache_center, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The branch is chosen from the fragment's editState before setState is called on it.
		// Leaving edit mode also resets selectedAll, so the next select-all press starts by
		// selecting.
		if(item.getItemId() == R.id.action_edit){
			switch (viewPager.getCurrentItem()) {
			case 0:
				if(!cachingFragment.editState){
					menu.setVisibility(View.VISIBLE);
					item.setIcon(R.drawable.actionitem_complete);
					item.setTitle(R.string.action_confirm);
					txtSpace.setVisibility(View.GONE);
				}else{
					menu.setVisibility(View.GONE);
					selectedAll = false;
					selectAll.setText(R.string.cache_center_all);
					item.setIcon(R.drawable.actionbar_historyedit);
					item.setTitle(R.string.action_edit);
					txtSpace.setVisibility(View.VISIBLE);
				}
				cachingFragment.setState();
				break;
			case 1:
				if(!cachedFragment.editState){
					menu.setVisibility(View.VISIBLE);
					txtSpace.setVisibility(View.GONE);
					item.setIcon(R.drawable.actionitem_complete);
					item.setTitle(R.string.action_confirm);
				}else{
					menu.setVisibility(View.GONE);
					selectedAll = false;
					selectAll.setText(R.string.cache_center_all);
					txtSpace.setVisibility(View.VISIBLE);
					item.setTitle(R.string.action_edit);
					item.setIcon(R.drawable.actionbar_historyedit);
				}
				cachedFragment.setState();
				break;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void initViewPager(){
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The order of adds fixes the page indexes that onClick, onMenuItemSelected and the tabs
		// rely on: 0 is caching and 1 is cached.
		cachingFragment = CachingFragment.newInstance();
		fragments.add(cachingFragment);
		// The cached page is given a fully qualified activity class name as a plain string.
		cachedFragment = CachedFragment.newInstance("com.torsazo.talktv.videoplayer.ui.PlayerActivity");
		fragments.add(cachedFragment);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
	}
	private void registReceiver(){
		// Every action name gets the client name plus "_" as a prefix. For a client "x" this gives
		// "x_com.torsazo.offlinecache.complete". The receiver is given the same prefix.
		String client = ResData.getInstance().getClient()+"_";
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(client + "com.torsazo.offlinecache.error");				//视频缓存下载错误
		iFilter.addAction(client + "com.torsazo.offlinecache.complete");			//视频缓存下载完成
		iFilter.addAction(client + "com.torsazo.offlinecache.progressrefresh");	//视频缓存下载进度刷新
		iFilter.addAction(client + "com.torsazo.offlinecache.pause");				//视频缓存下载暂停
		iFilter.addAction(client + "com.torsazo.offlinecache.errorRetury");		//视频缓存下载错误重试
		iFilter.addAction(client + "com.torsazo.offlinecache.parseError");		//视频缓存解析错误
		registerReceiver(new CacheDownloadReceiver(cachingFragment, cachedFragment,client), iFilter);
	}
	
	private void addInitTabs() {
		ActionBar.Tab cachingTab = getSupportActionBar().newTab();
		cachingTab.setText(R.string.cache_center_caching);
		cachingTab.setTabListener(this);

		ActionBar.Tab cachedTab = getSupportActionBar().newTab();
		cachedTab.setText(R.string.cache_center_cached);
		cachedTab.setTabListener(this);

		// The tabs are added in the same order as the fragments, so a tab's position is used
		// directly as the pager item.
		getSupportActionBar().addTab(cachingTab);
		getSupportActionBar().addTab(cachedTab);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// A swipe selects the matching tab, which calls onTabSelected and sets the pager to the
		// page it is already on.
		getSupportActionBar().selectTab(getSupportActionBar().getTabAt(arg0));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
		// On a tab switch, a fragment left in edit mode drops out of it and clears its selection.
		// The options menu is invalidated so the edit item is rebuilt. The else-if means at most
		// one fragment is reset per call.
		if(cachingFragment != null && !cachingFragment.isDetached() && cachingFragment.editState){
			cachingFragment.setState();
			cachingFragment.disSelectAllItem();
			invalidateOptionsMenu();
		}else if(cachedFragment != null && !cachedFragment.isDetached() && cachedFragment.editState){
			cachedFragment.setState();
			cachedFragment.disSelectAllItem();
			invalidateOptionsMenu();
		}
		// menu is looked up only after the tabs are added in onCreate, so it can be null here.
		if(menu != null && menu.getVisibility()==View.VISIBLE){
			menu.setVisibility(View.GONE);
			txtSpace.setVisibility(View.VISIBLE);
			selectedAll = false;
			selectAll.setText(R.string.cache_center_all);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void finish() {
		// Only when the activity was opened with the "notification" extra and as the task root is
		// the main screen started in a new task, so that closing this screen still leaves the app
		// open.
		if(isNotification&&isFirst){
			Intent intent = new Intent(this, SlidingMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.finish();
	}

	/**
	 * Serves a fixed list of fragment instances. With a null list it reports zero pages.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}
	}

}
