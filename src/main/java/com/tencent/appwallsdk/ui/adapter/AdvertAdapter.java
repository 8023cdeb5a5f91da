/*
 * Drives a rotating ad banner: notifyDataSetChanged asks IconManager for each ad's picture,
 * caching any bitmap returned at once and taking the rest from mAdvertPicDownloadHandler. Once
 * every ad in mAdvertList has a cached picture, the banner is made visible and mTimeOutHandler
 * starts a self-rescheduling message chain that shows the next ad every mDelayedShowTime seconds.
 * Clicking the image opens one shared DetailDialog for the ad held in the view's tag. Package
 * install and removal events, and download messages that arrive after onActivityResume hands
 * mDownloadHandler to DownloadHelper, update the matching ad and the open dialog.
 */
package com.tencent.appwallsdk.ui.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.appwallsdk.activity.AppwallActivity;
import com.tencent.appwallsdk.broadcastreciver.ApkInstallRemoveListener;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.IconManager;
import com.tencent.appwallsdk.ui.view.DetailDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvertAdapter implements ApkInstallRemoveListener
{ 
    public static final String TAG = AdvertAdapter.class.getSimpleName();
    
    private static final int MSG_TIME_OUT = 0;
    
    private View mAdvertView;
    
    public ArrayList<ProductInfo> mAdvertList = new ArrayList<ProductInfo>();//广告列表
    
    //关联URL和广告图片
    private Map<String, Bitmap> mUrl2AdvertBitmapMap = new ConcurrentHashMap<String, Bitmap>();
    
    private AppwallActivity mActivity;
    
    //图标的ImageView
    private ImageView mIconView;
    
    // 点击事件响应的view
    private View mImgItem;
    
    // 当前正在展示的广告条在mAdvertList中的索引
    private int mCurShowAdIndex = -1;
    
    /**
     * Passed to IconManager.getIcon as its last argument each time the ad pictures are requested.
     */
    public boolean mIsScrollStateIdle = true;
    
    /**
     * Created on the first accepted click and reused after that; mDownloadHandler forwards
     * progress and state to it only once it exists.
     */
    private DetailDialog mDetailDialog;
    
    public AdvertAdapter(View view, AppwallActivity ctx)
    {
        mAdvertView = view;
        mActivity = ctx;
        mIconView = (ImageView)mAdvertView.findViewById(QQAppWallController.getInstance().getId("qqappwall_advert_img"));
        
        // Looked up with the same id as mIconView, so the view that shows the picture is also the
        // one that takes clicks and carries the current ad in its tag.
        mImgItem = mAdvertView.findViewById(QQAppWallController.getInstance().getId("qqappwall_advert_img"));
        
        mImgItem.setOnClickListener(mItemListener);
        
        //关闭广告
        View button = mAdvertView.findViewById(QQAppWallController.getInstance().getId("qqappwall_advert_btn_remove"));
        // The button starts invisible; its listener stops the rotation before asking the activity
        // to remove the ad view, so no pending tick is left for a removed banner.
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(mButtonRemoveListener);
    }
    
    /**
     * Only ever makes the bar visible, never hides it, and does nothing for an empty list or while
     * any ad's picture URL is missing from the bitmap cache.
     */
    private void checkAdBarShowOrHide()
    {
        //检查广告条显示或隐藏
        if (!mAdvertList.isEmpty())
        {
            boolean isAllAdPicDownloaded = true;
            // 所有的广告图都下载完毕才开始轮播图片
            for (ProductInfo pInfo : mAdvertList)
            {
                // The &= keeps false once any ad lacks a picture: with ads A, B and C and only A
                // and C cached, the result is true & false & true = false.
                isAllAdPicDownloaded &= mUrl2AdvertBitmapMap.containsKey(pInfo.mPicUrl);
            }
            
            if (isAllAdPicDownloaded)
            {
                // 检查广告显示与否
                mAdvertView.setVisibility(View.VISIBLE);
                // Runs on every call that finds all pictures cached, including later picture
                // callbacks, and each run restarts the rotation with an immediate tick.
                startTimeOut();
            }
        }
    }
    
    /**
     * Empties the previous list in place before swapping, so any other holder of that list sees it
     * cleared; the new list is kept by reference, so later changes by the caller show up here.
     */
    public void setListData(ArrayList<ProductInfo> addlist)
    {
        if (mAdvertList!= null)
        {
            mAdvertList.clear();
        }
        
        mAdvertList = addlist;
    }
    
    public void notifyDataSetChanged()
    {
        // An empty list leaves the cache, the bar's visibility and the rotation as they were.
        if (mAdvertView != null && mAdvertList.size() > 0)
        {
            // 加载广告图片
            for (int idx=0; idx<mAdvertList.size(); ++idx)
            {
                ProductInfo item = mAdvertList.get(idx);
                // mAdvertPicDownloadHandler is passed so that a picture not returned here can
                // arrive later as MSG_REFRESH_ICON; a non-null result is cached right away.
                Bitmap bm = IconManager.getInstance().getIcon(item.mPicUrl, null, item.mAppId, mAdvertPicDownloadHandler, mIsScrollStateIdle);
                if (bm != null)
                {
                    mUrl2AdvertBitmapMap.put(item.mPicUrl, bm);
                }
            }
            
            checkAdBarShowOrHide();
        }
    }
    
    //Dialog响应事件
    private View.OnClickListener mItemListener = new View.OnClickListener()
    {
        // Time of the last accepted click; 0 means none yet, so the first click is always
        // accepted.
        private long mStartTime = 0;
        
        @Override
        public void onClick(View v)
        {
            //防止连续点击Dialog多次弹出
            boolean isValidClick = false;
            
            if (mStartTime == 0)
            {
                isValidClick = true;
                mStartTime = System.currentTimeMillis();
            }
            else
            {
                // Only accepted clicks move mStartTime: with a click accepted at 0 ms, one at 800
                // ms is ignored and one at 1200 ms is accepted.
                if ((System.currentTimeMillis() - mStartTime) > 1000)
                {
                    isValidClick = true;
                    mStartTime = System.currentTimeMillis();
                }
            }
            
            if (isValidClick)
            {
                Object obj = v.getTag();
                if (obj != null)
                {
                    if (mDetailDialog == null)
                    {
                        mDetailDialog = new DetailDialog(mActivity);
                    }
                    
                    // The tag is set by the rotation tick, so before the first tick the view has
                    // no tag and clicks do nothing.
                    mDetailDialog.setProductInfo((ProductInfo)obj, true);
                    mDetailDialog.show();
                }
            }
        }
    };
    
    private View.OnClickListener mButtonRemoveListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            stopTimeOut();
            mActivity.removeAdView();
        }
    };
    
    //广告图片下载完毕会调用这个handler，更新显示
    private Handler mAdvertPicDownloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                //图标下载完毕后的处理
                case IconManager.MSG_REFRESH_ICON:
                {
                    // The message carries a two-element array: the picture URL, then its bitmap,
                    // which is cached under that URL before the bar check reruns.
                    Object[] obj = (Object[])msg.obj;
                    String url = (String)obj[0];
                    Bitmap bm = (Bitmap)obj[1];
                    mUrl2AdvertBitmapMap.put(url, bm);
                    
                    checkAdBarShowOrHide();
                    
                    break;
                }
            }
        }
    };
    
    //显示定时器
    private Handler mTimeOutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A tick on an empty list is dropped without scheduling another, which ends the chain.
            if (!mAdvertList.isEmpty())
            {
                switch(msg.what)
                {
                    case MSG_TIME_OUT:
                    {
                        // The index starts at -1, so the first tick shows ad 0; with three ads,
                        // index 2 becomes 3 % 3 = 0, and the modulo also wraps an index left over
                        // from a longer list.
                        mCurShowAdIndex++;
                        mCurShowAdIndex = mCurShowAdIndex % mAdvertList.size();
                        
                        ProductInfo advertInfo = mAdvertList.get(mCurShowAdIndex);
                        Bitmap bm = mUrl2AdvertBitmapMap.get(advertInfo.mPicUrl);
                        mIconView.setImageBitmap(bm);
                        mImgItem.setTag(advertInfo);
                        // Counts every time this ad is put on screen, once per tick.
                        advertInfo.mShowCount++;
                        
                        // Each tick schedules the next, so the rotation runs until stopTimeOut
                        // removes the pending message.
                        startTimeOutDelayed();
                        
                        break;
                    }
                }
            }
        }
    }; 
    
    public void startTimeOut()
    {
        // onResume and the last ad picture both start the rotation: one chain runs, not two
        stopTimeOut();
        Message msg = Message.obtain();
        msg.what = MSG_TIME_OUT;
        mTimeOutHandler.sendMessage(msg);
    }
    
    protected void startTimeOutDelayed()
    {
        Message msg = Message.obtain();
        msg.what = MSG_TIME_OUT;
        // Seconds are turned into milliseconds: the default of 5 gives a 5000 ms gap between ads.
        mTimeOutHandler.sendMessageDelayed(msg, mDelayedShowTime * 1000);
    }
    
    public void stopTimeOut()
    {
        mTimeOutHandler.removeMessages(MSG_TIME_OUT);
    }
    
    //广告条显示时间
    private int mDelayedShowTime = 5;// 默认显示时间为5秒钟
    
    /**
     * A value of 0 is ignored and keeps the current time; the new value applies from the next
     * scheduled tick.
     */
    public void setDelayedShowTime(int second)
    {
        if (second != 0) 
        {
            mDelayedShowTime = second;
        }
    }

    /**
     * Turns an install of a listed ad's package into a state-change message for that ad's APK URL,
     * using state code 6; only the first matching ad is used.
     */
    @Override
    public void onPackageInstalled(String packageName)
    {
        if (null != mAdvertList)
        {
            for (ProductInfo info : mAdvertList)
            {
                if (info.mPackageName.equals(packageName))
                {
                    Message msg = Message.obtain();
                    msg.what = DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE;
                    msg.obj = info.mApkURL;
                    msg.arg1 = 6;
                    // Posting instead of calling directly sends the event through the same path
                    // and thread as download updates.
                    mDownloadHandler.sendMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Same as onPackageInstalled but with state code 999.
     */
    @Override
    public void onPackageRemoved(String packageName)
    {
        if (null != mAdvertList)
        {
            for (ProductInfo info : mAdvertList)
            {
                if (info.mPackageName.equals(packageName))
                {
                    Message msg = Message.obtain();
                    msg.what = DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE;
                    msg.obj = info.mApkURL;
                    msg.arg1 = 999;
                    mDownloadHandler.sendMessage(msg);
                    break;
                }
            }
        }
    }
    
    /**
     * Handles progress by forwarding it to the dialog, and state changes by updating the first ad
     * whose APK URL matches and then the dialog; other message kinds are only logged.
     */
    private Handler mDownloadHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloadHelper.MSG_DOWNLOAD_UPDATE_PROGRESS:
                {
                    String url = (String)msg.obj;
                    int totalSize = msg.arg1;
                    int downloadSize = msg.arg2;
                    
                    if (mDetailDialog != null)
                    {
                        mDetailDialog.onDownloadProgressUpdate(url, totalSize, downloadSize);
                    }
                    break;
                }
                case DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE:
                {
                    String url = (String)msg.obj;
                    int state = msg.arg1;
                    
                    //更新已显示广告的状态
                    if (mAdvertList != null)
                    {
                        for (ProductInfo item : mAdvertList)
                        {
                            if (item.mApkURL.equals(url))
                            {
                                item.updateProductInfo(msg.arg1);
                                break;
                            }
                        }
                    }

                    //更新明细框状态
                    if (mDetailDialog != null)
                    {
                        mDetailDialog.onDownloadStateChange(url, state);
                    }
                    break;
                }
                default:
                {
                    Log.w(TAG, "msg.what:" + msg.what + " is unkown.");
                    break;
                }
            }

            // Returning false lets Handler fall through to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });
    
    /**
     * Counterpart of onActivityResume: hands mDownloadHandler to RemoveDownloadHandler, the pair
     * of the AddDownloadHandler call made there.
     */
    public void onActivityDestroy()
    {
        DownloadHelper.getInstance();
        DownloadHelper.RemoveDownloadHandler(mDownloadHandler);
    }

    /**
     * Registration happens here, so download messages reach this adapter only after the activity
     * has resumed.
     */
    public void onActivityResume()
    {
        DownloadHelper.getInstance();
        DownloadHelper.AddDownloadHandler(mDownloadHandler);
    }
}
