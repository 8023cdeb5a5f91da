/*
 * Drives the download button of each list row from its ProductInfo and the shared download state.
 * initViewHolder attaches the shared click listener and chooses label, progress ring and icon from
 * install status, an APK on disk, an active download or a newer server version. updateUI
 * re-renders a row for one download state code. Clicks are dispatched by comparing the label's
 * current text with localized strings, so the label doubles as the row's state. Download events
 * arrive on mDownloadHandler and go to the listener given through setEventListener; destroy clears
 * every reference.
 */
package com.tencent.appwallsdk.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.talktvdota2.R;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.ui.adapter.ProductListAdapter;
import com.tencent.appwallsdk.ui.data.DownloadInfo;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.data.ReportInfo;
import com.tencent.appwallsdk.ui.view.CycleProgressView;
import com.tencent.springsdk.utils.FileUtils;
import com.tencent.springsdk.utils.Tools;

public class DownloadButtonHelper
{
    public static String TAG = "DownloadButtonHelper";
    private DownloadEventListener mListener = null;
    private Activity mContext = null;
    
    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that creates this
     * helper, which must have one. Messages that arrive while no listener is set are dropped.
     */
    private Handler mDownloadHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE:
            {
                // State-change messages carry the download URL in obj and the new state code in
                // arg1.
                String url = (String) msg.obj;
                int newStatus = msg.arg1;
                if (null != mListener)
                {
                    mListener.onDownloadStateChange(url, newStatus);
                }
                break;
            }
            case DownloadHelper.MSG_DOWNLOAD_UPDATE_PROGRESS:
            {
                // Progress messages carry the total size in arg1 and the downloaded size in arg2.
                String url = (String) msg.obj;
                int totalSize = msg.arg1;
                int currentSize = msg.arg2;
                if (null != mListener)
                {
                    mListener.onDownloadProgressUpdate(url, totalSize, currentSize);
                }
                break;
            }
            }
            
            // Returning false lets the Handler's own handleMessage run as well, which is a no-op
            // for a plain Handler.
            return false;
        }
    });
    
    public DownloadButtonHelper(Activity activity)
    {
        mContext = activity;
    }
    
    public void setEventListener(DownloadEventListener listener)
    {
        mListener = listener;
    }
    
    /**
     * Call this last, because it clears every field the other methods use.
     */
    public void destroy()
    {
        mListener = null;
        mContext = null;
        mDownloadButtonListener = null;
        mDownloadHandler = null;
    }

    /**
     * Checks run in priority order: current version installed (start), APK on disk (install),
     * active download (waiting or percent), older version installed (update), otherwise download.
     * A null holder changes nothing, and a null mProductItem gets only the click listener.
     */
    public void initViewHolder(ProductListAdapter.ViewHolder viewHolder)
    {
        if (viewHolder != null)
        {
            CycleProgressView mDownloadButton = viewHolder.mBtn_Download;
            TextView btnLabel = viewHolder.mTv_BtnDownloadLabel;
            mDownloadButton.setOnClickListener(mDownloadButtonListener);

            ProductInfo pi = viewHolder.mProductItem;
            if (pi != null)
            {
                if (pi.isCurVersionInstalled())
                {
                    btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_start"));
                    mDownloadButton.showProgress(false);
                    mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_launch"));
                }
                else
                {
                    if (pi.mIsExistedCurVersionApk)
                    {
                        btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_install"));
                        mDownloadButton.showProgress(false);
                        mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_install"));
                    }
                    else
                    {
                        DownloadInfo dInfo = DownloadHelper.getInstance().getDownloadInfo(viewHolder.mUrl);
                        if (dInfo != null)
                        {
                            // States 0 and 1 show waiting, and the early return skips the
                            // update/download fallback below.
                            if (dInfo.mState == 0 || dInfo.mState == 1)
                            {
                                btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_waiting"));
                                mDownloadButton.showProgress(false);
                                mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_download"));
                                return;
                            }
                            else if (dInfo.mState == 2 || dInfo.mState == 3)
                            {
                                int percent = 0;
                                if (null != dInfo && dInfo.totalSize > 0)
                                {
                                    // 100L keeps the product in long arithmetic: 3,000,000 of
                                    // 12,000,000 gives 300,000,000 / 12,000,000 = 25, shown as
                                    // 25%. A zero totalSize leaves percent at 0 instead of
                                    // dividing by zero.
                                    percent = (int) ((dInfo.downloadSize * 100L) / dInfo.totalSize);
                                }
                                btnLabel.setText(percent + "%");
                                mDownloadButton.showProgress(true);
                                mDownloadButton.setProgress(percent);
                                mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_pause"));
                                return;
                            }
                            else
                            {
                                // Any other state is logged and falls through to the update or
                                // download label.
                                Log.w(TAG, "state error, AppName:" + dInfo.mAppName +" state:" + dInfo.mState + " downloadSize:" + dInfo.downloadSize
                                    + " totalSize:" + dInfo.totalSize);
                            }
                        }

                        // Only a strictly newer server version counts as an update; a local build
                        // equal to or newer than the server ends at the plain download label.
                        if (pi.mHasLocalProduct && (pi.mServerVersionCode > pi.mLocalVersionCode))
                        {
                            btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_update"));
                            mDownloadButton.showProgress(false);
                            mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_download"));
                        }
                        else
                        {
                            btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_download"));
                            mDownloadButton.showProgress(false);
                            mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_download"));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Renders from the state code alone, without reading ProductInfo; 0 and 999 leave the row as
     * it is. viewHolder must not be null.
     */
    public void updateUI(int currentState, ProductListAdapter.ViewHolder viewHolder)
    {
        CycleProgressView mDownloadButton = viewHolder.mBtn_Download;
        TextView btnLabel = viewHolder.mTv_BtnDownloadLabel;
        switch (currentState)
        {
        case 0:
        {
            break;
        }
        case 1:
        {
            mDownloadButton.showProgress(false);
            btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_waiting"));
            mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_download"));
            break;
        }
        // No break here: state 2 falls into the state 3 branch and shows the same percentage.
        case 2:
        {
        }
        case 3:
        {
            int percent = 0;
            // Progress is read from DownloadHelper by the row's URL, not taken from a message.
            DownloadInfo dInfo = DownloadHelper.getInstance().getDownloadInfo(viewHolder.mUrl);
            if (null != dInfo && dInfo.totalSize > 0)
            {
                percent = (int) ((dInfo.downloadSize * 100L) / dInfo.totalSize);
            }
            mDownloadButton.setProgress(percent);
            mDownloadButton.showProgress(true);
            btnLabel.setText(percent + "%");
            mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_pause"));
            break;
        }
        case 4:
        {
            mDownloadButton.showProgress(false);
            btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_install"));
            mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_install"));
            break;
        }
        case 5:
        {
            // A failure shows a short toast and returns the row to the download label, so the next
            // tap restarts the download.
            Toast.makeText(mContext, "下载失败，请稍后再试。", Toast.LENGTH_SHORT).show();
            mDownloadButton.showProgress(false);
            btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_download"));
            mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_download"));
            break;
        }
        case 6:
        {
            mDownloadButton.showProgress(false);
            btnLabel.setText(QQAppWallController.getInstance().getStringId("btn_start"));
            mDownloadButton.setButtonStateDrawable(QQAppWallController.getInstance().getDrawableId("qqappwall_icon_btn_list_launch"));
            break;
        }
        case 999:
        {
            break;
        }
        default:
        {
            Log.w(TAG, "updateUI DownloadInfo.mState: " + currentState + " Error!");
            break;
        }
        }
    }


    /**
     * One listener object is shared by every row, and the row is recovered from the clicked view.
     */
    private View.OnClickListener mDownloadButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // ViewHolder 以资源 id 为 key 缓存在按钮的 Tag 中
            ProductListAdapter.ViewHolder viewHolder = (ProductListAdapter.ViewHolder) v.getTag(R.bool.abs__split_action_bar_is_narrow);
            if (viewHolder != null)
            {
                ProductInfo item = viewHolder.mProductItem;
                QQAppWallController controller = QQAppWallController.getInstance();
                Context ct = controller.getAppContext();
                TextView downloadLabel = viewHolder.mTv_BtnDownloadLabel;

                // The branch is chosen by the visible text, so a label showing a percentage
                // matches nothing and the tap is ignored; the label strings and these comparisons
                // must stay in step.
                CharSequence label = downloadLabel.getText();
                if (label.equals(ct.getString(controller.getStringId("btn_install"))))
                {
                    FileUtils.installApk(item.mApkPath, mContext);
                }
                else if (label.equals(ct.getString(controller.getStringId("btn_start"))))
                {
                    QQAppWallController.getInstance().startPackage(item.mPackageName);
                }
                else if (label.equals(ct.getString(controller.getStringId("btn_download")))
                        || label.equals(ct.getString(controller.getStringId("btn_update"))))
                {
                    long availableSpace = Tools.getAvailableExternalMemorySize();
                    long spaceRequired = Tools.strSizeToNumberSize(item.mApkSize);
                    
                    // Free space must cover the APK size and be at least 1*1024*1024 = 1,048,576
                    // (one MiB when the values are bytes). For example, a 5 MB APK with 3 MB free
                    // shows the toast below and starts nothing.
                    if (availableSpace >= spaceRequired && availableSpace >= 1 * 1024 * 1024)
                    {
                        // Setting the label to waiting first means a second tap lands in the
                        // waiting branch and does not start another download.
                        viewHolder.mTv_BtnDownloadLabel.setText(QQAppWallController.getInstance().getStringId("btn_waiting"));
                        ReportInfo reportInfo = new ReportInfo(item.mApkURL, item.mAppId, item.mPackageName, item.mResFrom, item.mPosDesc, item.mAdvId);
                        // Passes the same URL hash that ProductInfo uses for mApkPath, so
                        // initDownloadInfo finds the finished file; mDownloadHandler receives the
                        // state and progress messages handled above.
                        DownloadHelper.download(item.mApkURL, 1, FileUtils.hashUrl2FileName(item.mApkURL), mDownloadHandler, reportInfo, item.mAppName);
                    }
                    else
                    {
                        Toast.makeText(mContext, "SD卡空间不足，请释放空间后再下载！", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (label.equals(ct.getString(QQAppWallController.getInstance().getStringId("btn_waiting"))))
                {
                    // nothing
                }
            }
        }
    };
}
