/*
 * Shows search results for a keyword in a paged product list, with a search field for new queries.
 * The keyword comes from the launching intent's "search" extra and is kept in mSearchKey.
 * getMoreData sends it to the controller with each page request. appWallCallBack appends the
 * results and updates the paging footer. search() takes a new keyword from the field, empties the
 * list and resets the paging item. The adapter is registered for package events in onResume and
 * removed in onDestroy.
 */
package com.tencent.appwallsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.logic.data.AppBrief;
import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.ui.adapter.ProductListAdapter;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.IconManager;
import com.tencent.appwallsdk.ui.view.MoreListItem;

import java.util.ArrayList;

public class AppwallSearchActivity extends Activity {

	private EditText  mSearchInput;
	private String    mSearchKey;
	
	/**
	 * Set once a reply marks the final page; after that, non-final replies leave the footer alone.
	 */
	private boolean   mIsGetLastAppList = false;
	
	// 应用列表
	private ListView mProductListView;
	public ProductListAdapter mProductListAdapter = null;;
	 
	//分页
	private MoreListItem mMoreListItem = null;
	private MoreListItem.IMoreDataListener mImoreDataListener = new MoreListItem.IMoreDataListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Icons are requested only when scrolling stops.
			mProductListAdapter.mIsScrollStateIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			if (mProductListAdapter.mIsScrollStateIdle) {
				IconManager.getInstance().requestPindingIcon();
			}
		}
		
		@Override
		public void getMoreData(AbsListView view, int pageNo) {
			// Reads mSearchKey at request time, so requests made after search() use the new
			// keyword. Each page holds 20 items.
			QQAppWallController.getInstance().getSearchList(appWallCallBack,
					mSearchKey, pageNo, 20);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        //获取参数
		Intent  intent = getIntent();
		// Null or empty when the screen opens without a keyword; the branch below handles that.
		mSearchKey  =intent.getStringExtra("search");
        QQAppWallController.getInstance().init(getApplicationContext());
        setContentView(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_search"));
        
        mProductListView = (ListView)findViewById(QQAppWallController.getInstance().getId("qqappwall_product_list"));
        
        View mMoreFooter = LayoutInflater.from(this).inflate(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_list_waiting"), null);
        mMoreFooter.setBackgroundResource(QQAppWallController.getInstance().getDrawableId("qqappwall_home_list_middle_selector"));
        //MoreListItem
        mMoreListItem = new MoreListItem(mProductListView,mMoreFooter, mImoreDataListener);
        mProductListAdapter = new ProductListAdapter(this);
        mProductListView.setAdapter(mProductListAdapter);
       
        
        mSearchInput = (EditText)findViewById(QQAppWallController.getInstance().getId("qqappwall_searchbar_input"));
        // Only key-down events are handled: Enter runs search and Back closes the screen. Other
        // keys return false, so the field still takes normal typing.
        mSearchInput.setOnKeyListener(new View.OnKeyListener(){
          public boolean onKey(View v, int k, KeyEvent e) {
          	if(e.getAction()==KeyEvent.ACTION_DOWN) {
          		if(k==KeyEvent.KEYCODE_ENTER) {
          			search();
          			return true;
          		}
          		else if(k==KeyEvent.KEYCODE_BACK) {
          			finish();
          			return true;
          		}
          	}
          	return false;
          }
        });
        
        // Without a keyword, the keyboard opens for typing. With one, the keyboard stays hidden
        // and the keyword is put in the field with the cursor at its end.
        if(TextUtils.isEmpty(mSearchKey))
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
            		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN   );
        }
        else
        {
        	 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN  |
        	   		 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        	 mSearchInput.setText(mSearchKey);
        	 mSearchInput.setSelection(mSearchKey.length());
        }
              
        Button backBtn = (Button) findViewById(QQAppWallController.getInstance().getId("qqappwall_searchbar_btn_back"));
        backBtn.setOnClickListener(new View.OnClickListener(){
    	  public void onClick(View view) {
    		  finish();
    	  }
        });
        
        ImageView searchImageBtn = (ImageView) findViewById(QQAppWallController.getInstance().getId("qqappwall_searchbar_img_search"));
        searchImageBtn.setOnClickListener(new View.OnClickListener(){
      	  @Override
      	  public void onClick(View v) {
      		  search();
      	  }
        });
        
    }
    

	Handler appWallCallBack = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppWallMessage.GETSEARCHLIST_SUCCEED:

				ArrayList<AppBrief> mAppBriefList = (ArrayList<AppBrief>) msg.obj;
				if(mAppBriefList.size()>0)
				{
					// Results are appended, so the pages of one query build up a single list.
					ArrayList<ProductInfo> arrayProductInfo = ProductInfo.formatAppBriefArray(mAppBriefList);
					mProductListAdapter.addListData(arrayProductInfo);
					mProductListAdapter.notifyDataSetChanged();
				}
				if(msg.arg1 == 1){
					mMoreListItem.hasEndLoadList();
					
					mIsGetLastAppList = true;
					
					// The no-match toast shows only on the final reply and only if the list is
					// still empty, for example when a query's single page returns zero apps.
					if(mProductListAdapter.mProductList == null || mProductListAdapter.mProductList.size() == 0)
						Toast.makeText(getApplication(), "没有搜索到匹配关键字的应用", Toast.LENGTH_SHORT).show();
				}else if(!mIsGetLastAppList){
					mMoreListItem.hasLoadMoreList();
				}
				
				break;
			// A failure only changes the footer; results already shown are kept.
			case AppWallMessage.GETSEARCHLIST_FAILED:
				if(mMoreListItem!=null)
					mMoreListItem.showTimeOutOrFail();
				break;
			}

			
		};
	};

    @Override
    protected void onResume() {
        super.onResume();
        if(mProductListAdapter!=null)
        {
   		    mProductListAdapter.onActivityResume();
   		    DownloadHelper.getInstance().addPackageInstallRemoveObserver(mProductListAdapter);
        }
   	    
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if(mProductListAdapter!=null)
        {
   		    DownloadHelper.getInstance().removePackageInstallRemoveObserver(mProductListAdapter);
   	        mProductListAdapter.onActivityDestroy();
        }
   	    
        super.onDestroy();
    }
    
	
	/**
	 * Enter and Back are consumed here by returning true; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = true;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			search();
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
  			finish();
  		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	/**
	 * An empty field only shows a toast. A non-empty one hides the keyboard, empties the list and
	 * resets the paging item, so later page requests carry the new keyword.
	 */
	private void search(){
		mSearchKey = mSearchInput.getText().toString();
		if(mSearchKey!=null && mSearchKey.length()>0)
		{
			// "input_method" is the input method service name.
			InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
			if(imm != null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mProductListAdapter.clearListData();
            mMoreListItem.resetState();
            mProductListAdapter.notifyDataSetChanged();
		}
		else
			Toast.makeText(getApplication(), "请输入搜索字符", Toast.LENGTH_SHORT).show();
	}
	
}
