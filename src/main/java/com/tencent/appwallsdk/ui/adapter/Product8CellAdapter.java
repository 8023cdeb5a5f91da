/*
 * Binds up to eight products to a fixed grid of cells whose views are found by resource names
 * ending in 0 through 7. setListData supplies the list, addListData appends to it, and
 * notifyDataSetChanged fills or clears each cell's icon, name and tag. A cell click opens one
 * shared DetailDialog for the tagged product. Package install and removal events become state
 * messages on mDownloadHandler, which also takes download progress and state updates for the
 * products and the dialog once onActivityResume hands it to DownloadHelper.
 */
package com.tencent.appwallsdk.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.appwallsdk.broadcastreciver.ApkInstallRemoveListener;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.IconManager;
import com.tencent.appwallsdk.ui.view.DetailDialog;

import java.util.ArrayList;

public class Product8CellAdapter implements ApkInstallRemoveListener
{ 
    public static final String TAG = "Product8CellAdapter";
    
    /**
     * Starts null, so setListData must run before addListData, getItemCount or
     * notifyDataSetChanged.
     */
    private ArrayList<ProductInfo> mProductList = null;
    
    private View m8CellView;

    private Activity mContext;
    
    /**
     * Passed to IconManager.getIcon as its last argument whenever the cells are filled.
     */
    public boolean mIsScrollStateIdle = true;
    
    private DetailDialog mDetailDialog;
    
    public Product8CellAdapter(View view, Activity cxt)
    {
        mContext = cxt;
        m8CellView = view;

        // All eight cells share one listener; the product each cell stands for travels in the
        // cell's tag.
        for (int idx = 0; idx < 8; idx++)
        {
            String buttonId = "qqappwall_8cell_app" + idx;
            View button = m8CellView.findViewById(QQAppWallController.getInstance().getId(buttonId));
            button.setOnClickListener(mItemListener);
        }
    }
    
    /**
     * Appends every item of addlist to the current list and then empties addlist, so the caller's
     * list comes back empty while its items stay here.
     */
    public void addListData(ArrayList<ProductInfo> addlist)
    {
        for (ProductInfo pi : addlist)
        {
            mProductList.add(pi);
        }
        
        addlist.clear();
    }
    
    public int getItemCount()
    {
        return mProductList.size();
    }

    /**
     * Empties the previous list in place before swapping, so any other holder of it sees it
     * cleared; the new list is kept by reference, not copied.
     */
    public void setListData(ArrayList<ProductInfo> addlist)
    {
        if (mProductList!= null)
        {
            mProductList.clear();
        }
        
        mProductList = addlist;
    }
    
    public void notifyDataSetChanged()
    {
        if (m8CellView != null)
        {
            // Index idx binds to the views named with suffix idx. Items past the eighth are not
            // shown, and cells past the end of the list are cleared.
            for (int idx=0; idx<8; ++idx)
            {
                //获取8类推荐图标ImageView
                String iconId = "qqappwall_8cell_app_icon" + idx;
                String nameId = "qqappwall_8cell_app_name" + idx;
                String buttonId = "qqappwall_8cell_app" + idx;
                
                ImageView iconView = (ImageView)m8CellView.findViewById(QQAppWallController.getInstance().getId(iconId));
                TextView nameView = (TextView)m8CellView.findViewById(QQAppWallController.getInstance().getId(nameId));
                View button = m8CellView.findViewById(QQAppWallController.getInstance().getId(buttonId));
                
                // With five products, cells 5, 6 and 7 get no icon, an empty name and a null tag,
                // so clicks on them do nothing.
                if (idx >= mProductList.size())
                {
                    iconView.setImageDrawable(null);
                    nameView.setText("");
                    button.setTag(null);
                    continue;
                }
                ProductInfo item = mProductList.get(idx);
                
                // No handler is passed here, only the icon view; when no bitmap comes back now,
                // the default icon fills the cell instead.
                Bitmap bm = IconManager.getInstance().getIcon(item.mLogoUrl, iconView, item.mAppId, null, mIsScrollStateIdle);
                if (bm != null)
                {
                    iconView.setImageBitmap(bm);
                }
                else
                {
                    iconView.setImageResource(QQAppWallController.getInstance().getDrawableId("qqappwall_software_default_icon"));
                }
                nameView.setText(item.mAppName);
                
                button.setTag(item);
            }
        }
    }
    
    private View.OnClickListener mItemListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Object obj = v.getTag();
            // Cleared cells carry a null tag and fail this check, so the dialog opens only for a
            // cell bound to a product.
            if (null != obj && obj instanceof ProductInfo)
            {
                ProductInfo item = (ProductInfo)obj;
                if (mDetailDialog == null)
                {
                    mDetailDialog = new DetailDialog(mContext);
                }

                mDetailDialog.setProductInfo(item, true);
                mDetailDialog.show();
            }
        }
    };
    
    /**
     * Turns an install of a listed product's package into a state-change message for its APK URL
     * with state code 6; only the first matching product is used, and posting keeps it on the
     * handler's thread.
     */
    @Override
    public void onPackageInstalled(String packageName)
    {
        //更新8类显示状态
        if (mProductList != null)
        {
            for (ProductInfo item : mProductList)
            {
                if (item.mPackageName.equals(packageName))
                {
                    Message msg = Message.obtain();
                    msg.what = DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE;
                    msg.obj = item.mApkURL;
                    msg.arg1 = 6;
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
        if (mProductList != null)
        {
            for (ProductInfo item : mProductList)
            {
                if (item.mPackageName.equals(packageName))
                {
                    Message msg = Message.obtain();
                    msg.what = DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE;
                    msg.obj = item.mApkURL;
                    msg.arg1 = 999;
                    mDownloadHandler.sendMessage(msg);
                    
                    break;
                }
            }
        }
    }
    
    /**
     * Handles progress by forwarding it to the dialog, and state changes by updating the first
     * product whose APK URL matches and then the dialog; other message kinds are only logged.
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
                    
                    //更新8类推荐显示状态
                    if (mProductList != null)
                    {
                        for (ProductInfo item : mProductList)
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
     * Download messages reach this adapter only after this call has handed mDownloadHandler to
     * DownloadHelper.
     */
    public void onActivityResume()
    {
        DownloadHelper.getInstance();
        DownloadHelper.AddDownloadHandler(mDownloadHandler);
    }
    
}
