/*
 * Shows the app wall: a product list with an optional ad banner header, an optional 8-cell header,
 * a paging footer, and back and search buttons. onCreate builds the views and asks the controller
 * for ad config. List pages are requested through the MoreListItem listener's getMoreData. Replies
 * are handled by the appWallCallBack handler, which splits each page between the 8-cell grid and
 * the main list and tracks paging in two flags. onResume registers the adapters with
 * DownloadHelper for package events. onDestroy removes them and reports the banner show counts.
 */
package com.tencent.appwallsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.logic.data.AdPVItem;
import com.tencent.appwallsdk.logic.data.AppBrief;
import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.logic.data.PicAdv;
import com.tencent.appwallsdk.ui.adapter.AdvertAdapter;
import com.tencent.appwallsdk.ui.adapter.Product8CellAdapter;
import com.tencent.appwallsdk.ui.adapter.ProductListAdapter;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.IconManager;
import com.tencent.appwallsdk.ui.helper.NotificationHelper;
import com.tencent.appwallsdk.ui.view.MoreListItem;

import java.util.ArrayList;

public class AppwallActivity extends Activity {

    /**
     * True until the first non-empty app page arrives; only that page seeds the 8-cell grid.
     */
    private boolean mIsGetFirstAppList = true;
    /**
     * Set once a reply marks the last page; after that, non-final replies do not switch the footer
     * back to load-more.
     */
    private boolean mIsGetLastAppList = false;
    
	// 应用列表
	private ListView mProductListView;
	public ProductListAdapter mProductListAdapter = null;;
	
	// 广告
	private View  mAdvHeader;
	private AdvertAdapter mAdvertAdapter = null;
	
	// 8cell
	private View  mView8Cell;
	private Product8CellAdapter mProduct8CellAdapter = null;;
	
	//分页
	private MoreListItem mMoreListItem = null;
	/**
	 * Links MoreListItem to this screen: the scroll state controls icon requests, and page
	 * requests go to the controller.
	 */
	private MoreListItem.IMoreDataListener mImoreDataListener = new MoreListItem.IMoreDataListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// requestPindingIcon is called only when scrolling comes to rest; while the list
			// moves, the adapter sees the flag as false.
			mProductListAdapter.mIsScrollStateIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			if (mProductListAdapter.mIsScrollStateIdle) {
				IconManager.getInstance().requestPindingIcon();
			}
		}
		
		@Override
		public void getMoreData(AbsListView view, int pageNo) {
			// Asks for page pageNo with 20 items; the GETAPPLIST cases of appWallCallBack handle
			// the replies.
			QQAppWallController.getInstance().getAppList(appWallCallBack, pageNo, 20);
		}
	};
	
	//数据展示
	private TextView mEmptyView = null;

    /**
     * Drops the ad banner header when config fails or has no pictures. Nulling the field makes a
     * second call do nothing.
     */
    public void removeAdView() 
    {
		if(mProductListView!=null && mAdvHeader!=null)
		{
			mProductListView.removeHeaderView(mAdvHeader);
			mAdvHeader = null;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the controller with the application context before the resource lookups
        // below use it.
        QQAppWallController.getInstance().init(getApplicationContext());
        if(QQAppWallController.getInstance().getShowAd()){
        	QQAppWallController.getInstance().getAdConfig(appWallCallBack);
        }
        
		// requestFeature has to come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Layouts and view ids are looked up by name through the controller rather than through a
		// generated R class.
		View view = getLayoutInflater().inflate(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_main"), null); 
        setContentView(view);
        
        mProductListView = (ListView)findViewById(QQAppWallController.getInstance().getId("qqappwall_product_list"));
        mEmptyView = (TextView) findViewById(QQAppWallController.getInstance().getId("qqappwall_text"));
		// The waiting text shows and the list stays hidden until a successful list reply swaps
		// them.
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyView.setText(QQAppWallController.getInstance().getStringId("qqappwall_anctivity_waitinfo"));
		mProductListView.setVisibility(View.GONE);
		
        //初始化头部焦点图数据当启用广告时
        if (QQAppWallController.getInstance().getShowAd()) {
        	mAdvHeader = LayoutInflater.from(this).inflate(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_main_ad_bar"), null);
        	mAdvHeader.setVisibility(View.GONE);
        	// Added first, so the ad banner sits above the 8-cell grid. It starts hidden.
        	mProductListView.addHeaderView(mAdvHeader);
			mAdvertAdapter = new AdvertAdapter(mAdvHeader,this);
		}
      //启用8cell
      if (QQAppWallController.getInstance().getShow8Cell()) {
    	  mView8Cell = LayoutInflater.from(this).inflate(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_main_software_cell"), null);
    	  mProductListView.addHeaderView(mView8Cell);
    	  mProduct8CellAdapter = new Product8CellAdapter(mView8Cell,this);
      }
        
      View mMoreFooter = LayoutInflater.from(this).inflate(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_list_waiting"), null);
      mMoreFooter.setBackgroundResource(QQAppWallController.getInstance().getDrawableId("qqappwall_home_list_middle_selector"));
      //MoreListItem 分页
      mMoreListItem = new MoreListItem(mProductListView,mMoreFooter, mImoreDataListener);
      mProductListAdapter = new ProductListAdapter(this);
      // All headers are added before setAdapter, which older Android versions require.
      mProductListView.setAdapter(mProductListAdapter);

      Button backBtn = (Button) findViewById(QQAppWallController.getInstance().getId("qqappwall_topbar_btn_back"));
      backBtn.setOnClickListener(new View.OnClickListener(){
    	  public void onClick(View view) {
    		  finish();
    	  }
      });
      
      ImageView searchImageBtn = (ImageView) findViewById(QQAppWallController.getInstance().getId("qqappwall_topbar_img_search"));
      searchImageBtn.setOnClickListener(new View.OnClickListener(){
    	  private long mStartTime = 0;
    	  @Override
    	  public void onClick(View v) {
    		  
    		  //避免多次点击
    		  if(mStartTime==0){
    			  mStartTime  = System.currentTimeMillis();
    			  Intent intent = new Intent(AppwallActivity.this, AppwallSearchBarActivity.class);
        		  startActivity(intent);
    		  }else if(System.currentTimeMillis()-mStartTime>1000){
    			  mStartTime  = System.currentTimeMillis();
    			  Intent intent = new Intent(AppwallActivity.this, AppwallSearchBarActivity.class);
        		  startActivity(intent);
    		  }
    		  
    	  }
      });
      
	  NotificationHelper.getInstance().init();
	        
    }
    
    
    
    @Override
    protected void onPause() {
    	if(mAdvertAdapter!=null)
		{
			// Stops the banner timer while the screen is not in front; onResume starts it again.
			mAdvertAdapter.stopTimeOut();
		}
    	super.onPause();
    }



	/**
	 * Created on the main thread, so its messages are handled there and can change views directly.
	 */
	Handler appWallCallBack = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case AppWallMessage.GETADCONFIG_FAILED:
		        	removeAdView();
		        	break;
			
			case AppWallMessage.GETADCONFIG_SUCCEED:
				// msg.obj is cast without a check. An empty list is treated like a failed config.
				ArrayList<PicAdv> picAdvList = (ArrayList<PicAdv>)msg.obj;
				if(picAdvList.size()>0){
					//焦点图循环时间
					int intervalTime = msg.arg1;
					mAdvertAdapter.setDelayedShowTime(intervalTime);
					//重新初始化广告信息
					ArrayList<ProductInfo> advertInfo = ProductInfo.formatAppPicAdvArray(picAdvList);
					mAdvertAdapter.setListData(advertInfo);
					mAdvertAdapter.notifyDataSetChanged();
				}else{
					removeAdView();
				}
				break;

			case AppWallMessage.GETAPPLIST_SUCCEED:

				//分页数据
				ArrayList<AppBrief> mAppBriefList = (ArrayList<AppBrief>) msg.obj;
				if(mAppBriefList.size()>0)
				{
					// Only the first non-empty page fills the grid, taking up to 8 apps from it.
					if(mIsGetFirstAppList)
					{
						//配置8-cell
						if(QQAppWallController.getInstance().getShow8Cell()){
							ArrayList<ProductInfo> arrayProductInfo = ProductInfo.formatAppBriefArray(mAppBriefList, 8);
							mProduct8CellAdapter.setListData(arrayProductInfo);
							mProduct8CellAdapter.notifyDataSetChanged();
						}
					}
					// Tops up the 8-cell from later pages. For example, with 5 cells filled, up to
					// 3 apps are taken from this page. formatAppBriefArray removes the apps it takes,
					// so the main list below gets only the rest of the page.
					if(mProduct8CellAdapter != null && mProduct8CellAdapter.getItemCount() < 8)
					{
						int nLeftCount = 8-mProduct8CellAdapter.getItemCount();
						ArrayList<ProductInfo> arrayProductInfo = ProductInfo.formatAppBriefArray(mAppBriefList, nLeftCount);
						mProduct8CellAdapter.addListData(arrayProductInfo);
						mProduct8CellAdapter.notifyDataSetChanged();
					}
					// The one-argument form converts what is left of the page. The rows are
					// appended, so pages build up in the list.
					ArrayList<ProductInfo> arrayProductInfo = ProductInfo.formatAppBriefArray(mAppBriefList);
					
					mProductListAdapter.addListData(arrayProductInfo);
					mProductListAdapter.notifyDataSetChanged();
					mIsGetFirstAppList = false;
				}
				
				//msg.arg1 (1数据加载完毕)
				if(msg.arg1 == 1){
					mMoreListItem.hasEndLoadList();
					mIsGetLastAppList = true;
				}else if(!mIsGetLastAppList){
					mMoreListItem.hasLoadMoreList();
				}
				// Any success reply, even an empty page, replaces the waiting text with the list.
				mEmptyView.setVisibility(View.GONE);
				mProductListView.setVisibility(View.VISIBLE);
				break;
				
			case AppWallMessage.GETAPPLIST_FAILED:
				if(mMoreListItem!=null)
					mMoreListItem.showTimeOutOrFail();
				// Rows already shown are kept. If no page has loaded yet, this text is what the
				// user sees.
				mEmptyView.setText("获取应用列表失败");
				break;

			}
			
		};
	};

    @Override
    protected void onResume() {
        super.onResume();
		// Each time the screen comes to the front, every adapter that exists is resumed and
		// registered for package install and remove events.
		if(mAdvertAdapter!=null)
		{
			mAdvertAdapter.startTimeOut();
			mAdvertAdapter.onActivityResume();
			DownloadHelper.getInstance().addPackageInstallRemoveObserver(mAdvertAdapter);
		}
		if(mProduct8CellAdapter!=null)
		{
			mProduct8CellAdapter.onActivityResume();
			DownloadHelper.getInstance().addPackageInstallRemoveObserver(mProduct8CellAdapter);
		}
		if(mProductListAdapter!=null)
		{
			mProductListAdapter.onActivityResume();
			DownloadHelper.getInstance().addPackageInstallRemoveObserver(mProductListAdapter);
		}
    }
    
    @Override
    protected void onDestroy() {
        // Observers are removed before each adapter is torn down, the reverse of onResume.
        if(mAdvertAdapter!=null)
        {
            DownloadHelper.getInstance().removePackageInstallRemoveObserver(mAdvertAdapter);
        	mAdvertAdapter.onActivityDestroy();
        }
        
        if(mProduct8CellAdapter!=null)
        {
            DownloadHelper.getInstance().removePackageInstallRemoveObserver(mProduct8CellAdapter);
        	mProduct8CellAdapter.onActivityDestroy();
        }
        
        if(mProductListAdapter!=null)
        {
            DownloadHelper.getInstance().removePackageInstallRemoveObserver(mProductListAdapter);
        	mProductListAdapter.onActivityDestroy();
        }
        
        //PV统计
        ArrayList<AdPVItem> list = new ArrayList<AdPVItem>();
        if(mAdvertAdapter!=null)
        {
            // Each banner item's show count is copied into a PV record and then reset to zero, so
            // those shows are not counted again.
            for(ProductInfo item : mAdvertAdapter.mAdvertList)
            {
                AdPVItem AdItem= new AdPVItem();
            	AdItem.AdvId = item.mAdvId;
            	AdItem.AppId = item.mAppId;
            	AdItem.PV  = item.mShowCount;
            	item.mShowCount = 0;
            	list.add(AdItem);
            }
        }
        // Nothing is reported when there was no banner or it held no items.
        if(list.size()>0)
        	QQAppWallController.getInstance().reportAdPV(list);
        super.onDestroy();
    }

}
