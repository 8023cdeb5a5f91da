/*
 * Backs an app-list view: product data is appended with duplicate app ids dropped, and each row is
 * built once per APK URL and cached in mUrl2ViewHolderMap instead of being recycled through
 * convertView. Download state and progress messages arrive on mDownloadHandler once
 * onActivityResume registers it with DownloadHelper, until onActivityDestroy removes it. The
 * callback finds the row by APK URL through mDownloadEventListener and also forwards each message
 * to the detail dialog if one exists. Package install and remove callbacks post state-change
 * messages to the same handler, so every row update goes through one path.
 */
package com.tencent.appwallsdk.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.tencent.appwallsdk.broadcastreciver.ApkInstallRemoveListener;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.ui.data.DownloadInfo;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.helper.DownloadButtonHelper;
import com.tencent.appwallsdk.ui.helper.DownloadEventListener;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.IconManager;
import com.tencent.appwallsdk.ui.view.CycleProgressView;
import com.tencent.appwallsdk.ui.view.DetailDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ProductListAdapter extends BaseAdapter implements ApkInstallRemoveListener {
    final String TAG = "ProductListAdapter";
    /**
     * 当前activity上下文
     */
    private Activity mContext = null;

    /**
     * 应用列表数据
     */
    public ArrayList<ProductInfo> mProductList = null;

    /**
     * Public and set from outside; while false, progress ticks are ignored and the flag is also
     * handed to IconManager.getIcon.
     */
    public boolean mIsScrollStateIdle = true;

    /**
     * setListData and clearListData leave this map untouched, so a URL that reappears gets its old
     * row view back, and two products with the same URL share one holder.
     */
    private HashMap<String, ViewHolder> mUrl2ViewHolderMap = null;

    /**
     * App ids already present in mProductList; addProductInfoFilter checks and fills it.
     */
    HashSet<Long> mProductIdSet = new HashSet<Long>();

    /**
     * Field initializers, including the later mDownloadButtonHelper = null, run before this body,
     * so the helper created here is kept and mDownloadEventListener is already non-null.
     */
    public ProductListAdapter(Activity context) {
        this.mContext = context;

        mUrl2ViewHolderMap = new HashMap<String, ViewHolder>();
        mDownloadButtonHelper = new DownloadButtonHelper(mContext);
        mDownloadButtonHelper.setEventListener(mDownloadEventListener);
    }

    /**
     * Replaces the contents; the id set is cleared with the list so that ids from the old data can
     * be added again.
     */
    public void setListData(ArrayList<ProductInfo> addlist) {
        if (mProductList == null) {
            mProductList = new ArrayList<ProductInfo>();
        } else {
            mProductList.clear();
            mProductIdSet.clear();
        }

        this.addProductInfoFilter(mProductList, addlist, mProductIdSet);
    }

    /**
     * Appends; an entry whose app id is already held is skipped, e.g. holding ids 1,2 and adding
     * 2,3 leaves 1,2,3.
     */
    public void addListData(ArrayList<ProductInfo> addlist) {
        if (mProductList == null) {
            mProductList = new ArrayList<ProductInfo>();
        }

        this.addProductInfoFilter(mProductList, addlist, mProductIdSet);
    }

    public void clearListData() {
        if (mProductList != null) {
            mProductList.clear();
            if (mProductIdSet != null) {
                mProductIdSet.clear();
            }
        }
    }

    public boolean hasData() {
        return (mProductList != null && mProductList.size() > 0);
    }

    public static class ViewHolder {
        public ProductInfo mProductItem = null;// 数据对象

        public View mRoot = null;// itemView根元素
        public ImageView mIv_Icon = null;// 应用ICON
        public TextView mTv_AppName = null;// 应用名称
        public RatingBar mRb_Star = null;// 星级
        public TextView mTv_Size = null;// 应用大小

        public CycleProgressView mBtn_Download = null; // 下载进度按钮
        public TextView mTv_BtnDownloadLabel = null;// 下载按钮文字

        public String mUrl = "";// 用来标记当前的view是否可用
        public String mPackageName;

        public DownloadInfo mDownloadInfo = null;

        /**
         * Drops references to the views and data.
         */
        public void destroy() {
            mProductItem = null;

            mRoot = null;
            mIv_Icon = null;
            mTv_AppName = null;
            mRb_Star = null;
            mTv_Size = null;
            mBtn_Download = null;
            mTv_BtnDownloadLabel = null;

            mUrl = "";
            mPackageName = null;
        }
    }

    @Override
    public int getCount() {
        return (mProductList == null) ? 0 : mProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mProductList == null) ? null : mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the app id.
        return position;
    }

    /**
     * 每个应用的view按下载地址缓存复用，不使用convertView
     **/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // An out-of-range position or missing list returns null.
        if (mProductList != null && position < mProductList.size()) {
            final ProductInfo productItem = mProductList.get(position);

            ViewHolder holder = mUrl2ViewHolderMap.get(productItem.mApkURL);
            if (holder == null) // 不存在对应的ViewHolder，创建
            {
                // 1.创建view
                ret = LayoutInflater.from(mContext)
                        .inflate(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_software_list_item"), null);
                // Clicks open the detail dialog for the ProductInfo set as this view's tag further
                // down.
                ret.setOnClickListener(mItemListener);

                // 2.创建holder
                holder = new ViewHolder();
                holder.mRoot = ret;
                holder.mIv_Icon = (ImageView) ret.findViewById(QQAppWallController.getInstance().getId("qqappwall_listitem_icon"));
                holder.mTv_AppName = (TextView) ret.findViewById(QQAppWallController.getInstance().getId("qqappwall_listitem_appname"));
                holder.mRb_Star = (RatingBar) ret.findViewById(QQAppWallController.getInstance().getId("qqappwall_listitem_star"));
                holder.mTv_Size = (TextView) ret.findViewById(QQAppWallController.getInstance().getId("qqappwall_listitem_size"));

                holder.mBtn_Download = (CycleProgressView) ret.findViewById(QQAppWallController.getInstance()
                        .getId("qqappwall_listitem_btn_download"));
                holder.mTv_BtnDownloadLabel = (TextView) ret.findViewById(QQAppWallController.getInstance().getId(
                        "qqappwall_listitem_btn_download_label"));
                // Stores the holder and label on the button under two resource-id keys, so code
                // holding only the button can get back to them.
                holder.mBtn_Download.setTag(R.bool.abs__split_action_bar_is_narrow, holder);// 设置标签
                holder.mBtn_Download.setTag(R.bool.abs__action_bar_expanded_action_views_exclusive, holder.mTv_BtnDownloadLabel);// 设置标签

                holder.mProductItem = productItem;// 绑定数据对象
                {// 跟新UI
                    holder.mTv_AppName.setText(productItem.mAppName);
                    // Score is halved for the star bar, e.g. 7 shows as 3.5 stars.
                    holder.mRb_Star.setRating(productItem.mScore / 2.0F);
                    holder.mTv_Size.setText(productItem.mApkSize);
                }
                ret.setTag(productItem);// 设置标签

                holder.mUrl = productItem.mApkURL;
                holder.mPackageName = productItem.mPackageName;

                // Keyed by APK URL; the same key is used by the download callbacks to find this
                // row.
                mUrl2ViewHolderMap.put(holder.mUrl, holder);
            } else// view存在，直接复用
            {
                // A reused holder keeps the ProductInfo, name, rating and size from when it was
                // created; only the icon, background and download state are refreshed below.
                ret = holder.mRoot;
            }

            // 加载应用Icon
            Bitmap bm = IconManager.getInstance().getIcon(productItem.mLogoUrl, holder.mIv_Icon, productItem.mAppId, null,
                    mIsScrollStateIdle);
            // When getIcon has no bitmap yet, the default icon is shown.
            if (bm != null) {
                holder.mIv_Icon.setImageBitmap(bm);
            } else {
                holder.mIv_Icon.setImageResource(QQAppWallController.getInstance().getDrawableId(
                        "qqappwall_software_default_icon"));
            }

            // 设置背景
            int rid;
            // The first check wins, so a one-item list uses the top selector; with three items,
            // rows 0, 1 and 2 get top, middle and bottom.
            if (position == 0) // 第一个
            {
                rid = QQAppWallController.getInstance().getDrawableId("qqappwall_home_list_above_selector");
            } else if (position == (mProductList.size() - 1)) {
                rid = QQAppWallController.getInstance().getDrawableId("qqappwall_home_list_below_selector");
            } else// 中间
            {
                rid = QQAppWallController.getInstance().getDrawableId("qqappwall_home_list_middle_selector");
            }
            ret.setBackgroundResource(rid);

            // view内部状态检测且更新
            mDownloadButtonHelper.initViewHolder(holder);
        }
        return ret;
    }

    private View.OnClickListener mItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only a ProductInfo tag opens the dialog; other tags are ignored.
            Object trag = v.getTag();
            if (trag != null) {
                if (trag instanceof ProductInfo) {
                    ProductInfo pi = (ProductInfo) trag;
                    showDetailDialog(pi);
                }
            }
        }
    };

    private DetailDialog mDetailDialog;

    private void showDetailDialog(ProductInfo pi) {
        // One dialog is created lazily and then reused with new data for each click.
        if (mDetailDialog == null) {
            mDetailDialog = new DetailDialog(mContext);
        }

        mDetailDialog.setProductInfo(pi, true);

        mDetailDialog.show();

    }

    private DownloadButtonHelper mDownloadButtonHelper = null;
    private DownloadEventListener mDownloadEventListener = new DownloadEventListener() {

        @Override
        public void onDownloadProgressUpdate(String apkUrl, int totalSize, int downloadSize) {
            // Ticks that arrive while scrolling are dropped, not queued; the row catches up at the
            // next tick after scrolling stops.
            if (mIsScrollStateIdle) {
                ViewHolder holder = mUrl2ViewHolderMap.get(apkUrl);

                // The URL check and totalSize > 0 guard against a stale holder and division by
                // zero.
                if (holder != null && apkUrl.equals(holder.mUrl) && totalSize > 0) {
                    // The long literal keeps the multiplication from overflowing int, e.g.
                    // 30,000,000 bytes times 100; 1,500 of 6,000 gives 25.
                    int progress = (int) (downloadSize * 100l / totalSize);
                    holder.mBtn_Download.setProgress(progress);
                    holder.mTv_BtnDownloadLabel.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
                }
            }
        }

        @Override
        public void onDownloadStateChange(String apkUrl, int state) {
            // State changes are applied whatever the scroll state; the product's stored state is
            // updated before the button is redrawn from it.
            ViewHolder holder = mUrl2ViewHolderMap.get(apkUrl);

            if (holder != null) {
                holder.mProductItem.updateProductInfo(state);
                mDownloadButtonHelper.updateUI(state, holder);
            }
        }

    };

    /**
     * Returns true if any entry was skipped as a duplicate, including repeats within the incoming
     * list itself; a null set adds everything unfiltered, and a null list or total list adds
     * nothing.
     */
    public boolean addProductInfoFilter(ArrayList<ProductInfo> totalList, ArrayList<ProductInfo> list,
            HashSet<Long> productIdSet) {
        boolean dumplicate = false;

        if (totalList != null && list != null) {
            if (productIdSet == null) {
                totalList.addAll(list);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    ProductInfo productInfo = list.get(i);
                    if (!productIdSet.contains(productInfo.mAppId)) {
                        productIdSet.add(productInfo.mAppId);
                        totalList.add(productInfo);
                    } else {
                        dumplicate = true;
                    }

                }
            }
        }

        return dumplicate;
    }

    /**
     * Routes each message to the list rows first and then to the detail dialog, if it has been
     * created.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE:
                // obj carries the APK URL and arg1 the state.
                String apkUrl = (String) msg.obj;
                int state = msg.arg1;
                mDownloadEventListener.onDownloadStateChange(apkUrl, state);

                if (mDetailDialog != null) {
                    mDetailDialog.onDownloadStateChange(apkUrl, state);
                }
                break;
            case DownloadHelper.MSG_DOWNLOAD_UPDATE_PROGRESS:
                apkUrl = (String) msg.obj;
                // arg1 carries the total size and arg2 the downloaded size.
                int totalSize = msg.arg1;
                int downloadSize = msg.arg2;
                mDownloadEventListener.onDownloadProgressUpdate(apkUrl, totalSize, downloadSize);

                if (mDetailDialog != null) {
                    mDetailDialog.onDownloadProgressUpdate(apkUrl, totalSize, downloadSize);
                }
                break;
            default:
                // Unknown message codes are logged and otherwise ignored.
                Log.w(TAG, "msg.what:" + msg.what + " is unkown.");
                break;
            }

            // Returning false lets the Handler's own handleMessage run as well, which the plain
            // Handler built below leaves empty.
            return false;
        }
    };

    /**
     * Built in a field initializer, so it uses the looper of the thread that creates the adapter,
     * and the callbacks run there.
     */
    private Handler mDownloadHandler = new Handler(mCallback);

    /**
     * Until this is called, DownloadHelper has no handler of this adapter to deliver messages to.
     */
    public void onActivityResume() {
        DownloadHelper.AddDownloadHandler(mDownloadHandler);
    }

    public void onActivityDestroy() {
        DownloadHelper.RemoveDownloadHandler(mDownloadHandler);
    }

    @Override
    public void onPackageInstalled(String pkgName) {
        if (mProductList != null) {
            for (ProductInfo pInfo : mProductList) {
                // Only the first product with a matching package name is updated, because of the
                // break.
                if (pInfo.mPackageName != null && pInfo.mPackageName.equals(pkgName)) {
                    // 更新为已安装
                    Message msg = Message.obtain();
                    // The update is posted through the handler instead of called directly, so it
                    // runs on the handler's thread after current work and takes the same path as
                    // download events.
                    msg.what = DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE;
                    msg.obj = pInfo.mApkURL;
                    // This state value is passed on unchanged to updateProductInfo and the button
                    // helper.
                    msg.arg1 = 6;

                    mDownloadHandler.sendMessage(msg);

                    break;
                }
            }
        }

    }

    @Override
    public void onPackageRemoved(String pkgName) {
        if (mProductList != null) {
            for (ProductInfo pInfo : mProductList) {
                if (pInfo.mPackageName != null && pInfo.mPackageName.equals(pkgName)) {
                    // 更新为已卸载
                    Message msg = Message.obtain();
                    msg.what = DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE;
                    msg.obj = pInfo.mApkURL;
                    // Same path as an install; only the state value differs, and it is passed on
                    // unchanged.
                    msg.arg1 = 999;

                    mDownloadHandler.sendMessage(msg);
                    break;
                }
            }
        }
    }
}
