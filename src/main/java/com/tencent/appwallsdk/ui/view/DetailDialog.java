/*
 * Shows a dialog with the details of one app, and a single button that downloads, installs,
 * updates or launches it. setProductInfo fills the views from a ProductInfo and loads the icon
 * through IconManager. When detail text is missing, it also requests that text from
 * QQAppWallController. Replies come back on Handlers created with the dialog, so UI updates run on
 * that thread's looper. The button label encodes the state: initDownloadButton picks it, updateUI
 * changes it on download and package events, and the click listener acts on the current label
 * text. Construct with an Activity, call setProductInfo, then show.
 */
package com.tencent.appwallsdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.appwallsdk.broadcastreciver.ApkInstallRemoveListener;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.logic.data.AppDetail;
import com.tencent.appwallsdk.logic.data.AppWallMessage;
import com.tencent.appwallsdk.ui.data.DownloadInfo;
import com.tencent.appwallsdk.ui.data.ProductInfo;
import com.tencent.appwallsdk.ui.data.ReportInfo;
import com.tencent.appwallsdk.ui.helper.DownloadEventListener;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.IconManager;
import com.tencent.springsdk.utils.FileUtils;
import com.tencent.springsdk.utils.Tools;

public class DetailDialog implements DownloadEventListener,ApkInstallRemoveListener {
	public static final String TAG = "DetailDialog";

	private Dialog mDialog = null;
	private Activity mActivityParent = null;
	/**
	 * The product now shown; it is replaced on each setProductInfo, and replies are matched
	 * against its APK URL.
	 */
	public ProductInfo mProductInfo;
	private ScrollView mScroll;

	private TextView mAppName;
	private TextView mDescription;
	private Button mDownloadButton;
	private ImageView mAppIcon;
	private RatingBar mStar;
	private TextView mSize;
	private TextView mFeedesc;
	
	/**
	 * Loading indicator, looked up only when detail is fetched from the network, so it can be null
	 * when detialCallBack runs.
	 */
	private View progress;

	/**
	 * Replaced by setProductInfo whenever the logo changes, so icon replies meant for an earlier
	 * product fail the identity check.
	 */
	private Handler mDetailDialogIconDownloadHandler = newIconDownloadHandler();

	private Handler newIconDownloadHandler() {
		return new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IconManager.MSG_REFRESH_ICON:
				// Replies to a handler replaced for another icon are ignored.
				if (this != mDetailDialogIconDownloadHandler || !DetailDialog.this.isShow()) {
					return;
				}

				// msg.obj carries an Object[] whose second element is the loaded Bitmap.
				Bitmap bm = (Bitmap) ((Object[]) msg.obj)[1];
				mAppIcon.setImageBitmap(bm);
				break;
			}
		}
		};
	}
	
	private Handler detialCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The indicator is hidden on any reply, whether it reports success or failure.
			if (progress!=null) {
				progress.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case AppWallMessage.GETAPPDETAIL_SUCCEED:
				Object obj = msg.obj;
				if (obj != null && obj instanceof AppDetail) {
					AppDetail app = (AppDetail) obj;
					// A reply whose URL differs from the current product's belongs to a product
					// shown earlier, and it is dropped.
					if (mProductInfo!=null&&mProductInfo.mApkURL.equals(app.Apkurl)) {
						mProductInfo.setProductDetailInfo(app);
						// Passing false stops another network request, now that the detail info is
						// set.
						setProductInfo(mProductInfo, false);
					}
				}
				break;
			case AppWallMessage.GETAPPDETAIL_FAILED:
				// setText with an int treats it as a string resource id.
				mDescription.setText(QQAppWallController
						.getInstance()
						.getStringId(
								"qqappwall_notify_net_error"));
				break;
			}
		}
	};

	private View.OnClickListener mDownloadBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The action is chosen by comparing the label with the localized button strings that
			// initDownloadButton and updateUI set as resource ids.
			CharSequence btnStartText = mDownloadButton.getText();

			if (null != mProductInfo) {
				if (btnStartText.equals(mActivityParent
						.getString(QQAppWallController.getInstance()
								.getStringId("btn_install")))) {
					FileUtils.installApk(mProductInfo.mApkPath, mActivityParent);

				} else if (btnStartText.equals(mActivityParent
						.getString(QQAppWallController.getInstance()
								.getStringId("btn_start")))) {

					QQAppWallController.getInstance().startPackage(
							mProductInfo.mPackageName);
				} else if (btnStartText.equals(mActivityParent
						.getString(QQAppWallController.getInstance()
								.getStringId("btn_download")))
						|| btnStartText.equals(mActivityParent
								.getString(QQAppWallController.getInstance()
										.getStringId("btn_update")))) {
					// Both the free space and the APK size string are converted by Tools before
					// the comparison below.
					long mStorageUsableSpace = Tools
							.getAvailableExternalMemorySize();
					long mDownloadSize = Tools
							.strSizeToNumberSize(mProductInfo.mApkSize);
					// require room for the apk and at least 1 MB free
					if (mStorageUsableSpace < mDownloadSize
							|| mStorageUsableSpace < 1048576) {
						Toast.makeText(mActivityParent, "SD卡空间不足，请释放空间后再下载！",
								Toast.LENGTH_SHORT).show();
						return;
					}

					ReportInfo mReportInfo = new ReportInfo(
							mProductInfo.mApkURL, mProductInfo.mAppId,
							mProductInfo.mPackageName, mProductInfo.mResFrom,
							mProductInfo.mPosDesc, mProductInfo.mAdvId);

					// Progress and state messages for this URL come back to mDownloadHandler; the
					// local file name is derived by hashing the URL.
					DownloadHelper
							.download(mProductInfo.mApkURL,
									1,
									FileUtils.hashUrl2FileName(mProductInfo.mApkURL),
									mDownloadHandler, mReportInfo,
									mProductInfo.mAppName);
				} else if (btnStartText.equals(mActivityParent
						.getString(QQAppWallController.getInstance()
								.getStringId("btn_waiting")))) {

				}
			}

		}
	};
	
	private Handler mDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE: {
				// obj holds the download URL and arg1 the state code that updateUI maps to a
				// label.
				String downUrl = (String) msg.obj;
				int downState = msg.arg1;
				onDownloadStateChange(downUrl, downState);
			}
				break;
			case DownloadHelper.MSG_DOWNLOAD_UPDATE_PROGRESS: {
				String downUrl = (String) msg.obj;
				// arg1 carries the total size and arg2 the amount downloaded so far.
				int totalSize = msg.arg1;
				int downSize = msg.arg2;
				onDownloadProgressUpdate(downUrl, totalSize, downSize);
			}
				break;
			}
		}
	};


	
	public DetailDialog(Activity activityParent)
	{
		mActivityParent = activityParent;
		// The dialog style and layout are resolved by name through the controller.
		mDialog = new Dialog(activityParent, QQAppWallController.getInstance()
				.getStyleId("qqappwall_dialog"));
		mDialog.setContentView(QQAppWallController.getInstance().getLayoutId(
				"qqappwall_layout_detail_dialog"));

		mDialog.findViewById(
				QQAppWallController.getInstance().getId(
						"qqappwall_app_detail_close")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

		mDownloadButton = (Button) mDialog.findViewById(QQAppWallController
				.getInstance().getId("qqappwall_app_detail_btn_down"));

		mDownloadButton
				.setOnClickListener(mDownloadBtnClickListener);
		
		mAppIcon = (ImageView) mDialog.findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_icon"));
		mAppName = (TextView) mDialog.findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_appname"));
		mStar = (RatingBar) mDialog .findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_star"));
		mFeedesc = (TextView) mDialog.findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_feedesc"));
		mSize = (TextView) mDialog.findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_size"));
		mDescription = (TextView) mDialog.findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_description"));
		mScroll = (ScrollView) mDialog.findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_scroll"));
		// Runs last because it resizes mScroll, which must already be found.
		initWindowSize();
	}

	private void  initWindowSize(){
		Display d = mActivityParent.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
		// The dialog spans the full display width. The scroll area is half the display height, for
		// example 640 on a display 1280 pixels high.
		p.width = d.getWidth();
		mDialog.getWindow().setAttributes(p);
		 
		ViewGroup.LayoutParams lp = mScroll.getLayoutParams();
		lp.height =(int) (d.getHeight() * 0.5);
		mScroll.setLayoutParams(lp);
	}
	
	public void setProductInfo(ProductInfo productInfo, boolean bNeedGetDetailFromNet) {
		// A new icon handler is made the first time, when the logo URL is null, or when it
		// changes. The same logo keeps the old handler, so a pending reply for it still applies.
		if (mProductInfo == null || productInfo.mLogoUrl == null
				|| !productInfo.mLogoUrl.equals(mProductInfo.mLogoUrl)) {
			mDetailDialogIconDownloadHandler = newIconDownloadHandler();
		}
		mProductInfo = productInfo;
		if (mProductInfo.isBaseInfoSet) {
			// A null result leaves the current image in place; the icon handler may set it when a
			// reply arrives.
			Bitmap iconBitmap = IconManager.getInstance()
					.getIcon(
							mProductInfo.mLogoUrl,
							null,
							mProductInfo.mAppId,
							mDetailDialogIconDownloadHandler, true);
			if (iconBitmap != null) {
				mAppIcon.setImageBitmap(iconBitmap);
			}

			mAppName.setText(mProductInfo.mAppName);

			// The score is halved for the rating bar, so 8 shows 4 stars.
			mStar.setRating(mProductInfo.mScore / 2.0f);
			mSize.setText("大小："+mProductInfo.mApkSize);
		}

		if (mProductInfo.isDetailInfoSet) {
			mFeedesc.setText("资费：" + mProductInfo.mFreeDesc);
			String content = "产品描述：<br/>" + mProductInfo.mDescription;
			if (mProductInfo.mFeaturelist != null
					&& !mProductInfo.mFeaturelist.equals("")) {
				content += "<br/><br/>新版特性：<br/>" + mProductInfo.mFeaturelist;
			}
			// Html.fromHtml turns the <br/> markers into line breaks.
			mDescription.setText(Html.fromHtml(content));
		} else {
			mDescription.setText("");
			if (bNeedGetDetailFromNet) {
				QQAppWallController.getInstance().getAppDetail(
						detialCallBack, 
						mProductInfo.mAppId, 
						mProductInfo.mResFrom,
						mProductInfo.mPackageName,
						mProductInfo.mPosDesc,
						mProductInfo.mServerVersionCode,
						mProductInfo.mApkURL,
						mProductInfo.mAdvId);
				// The indicator is shown only while a network request for detail is outstanding.
				progress = mDialog.findViewById(QQAppWallController.getInstance().getId("qqappwall_app_detail_progress"));
				if (!mProductInfo.isDetailInfoSet) {
					progress.setVisibility(View.VISIBLE);
				}
			}
		}
		// Scrolls back to the top so a newly shown product's text starts at its beginning.
		mScroll.scrollTo(0, 0);
		initDownloadButton();
	}

	public void show() {
		mDialog.show();
	}

	public boolean isShow() {
		return mDialog.isShowing();
	}

	@Override
	public void onDownloadProgressUpdate(String downUrl, int totalSize,
			int downSize) {
		// Only this product's URL updates the label. The 100L widens the product to long, so
		// 30,000,000 × 100 does not overflow an int. A totalSize of 0 leaves the label as it is.
		if (null != downUrl && null != mProductInfo.mApkURL) {
			if (downUrl.equals(mProductInfo.mApkURL)) {
				if (totalSize != 0) {
					mDownloadButton.setText("正在下载：" + (downSize * 100L / totalSize)
							+ "%");
				}
			}
		}
	}

	@Override
	public void onDownloadStateChange(String downUrl, int downState) {
		if (null != downUrl && null != mProductInfo.mApkURL) {
			if (downUrl.equals(mProductInfo.mApkURL)) {
				updateUI(downState);
			}
		}
	}

	
	/**
	 * Label priority: current version installed, then the APK file present, then an active
	 * download, else update or download.
	 */
	public void initDownloadButton() {
		// The same listener is set again each time, so the label alone decides what a click does.
		mDownloadButton
				.setOnClickListener(mDownloadBtnClickListener);

		if (mProductInfo == null) {
			return;
		}

		if (mProductInfo.isCurVersionInstalled()) {

			mDownloadButton.setText(QQAppWallController
					.getInstance().getStringId("btn_start"));
		} else if (mProductInfo.mIsExistedCurVersionApk) {

			mDownloadButton.setText(QQAppWallController
					.getInstance().getStringId("btn_install"));

		} else {
			DownloadInfo dInfo = DownloadHelper.getInstance().getDownloadInfo(
					mProductInfo.mApkURL);
			if (dInfo != null) {
				// States 0 and 1 show waiting, and 2 and 3 show the percent, matching updateUI.
				// Any other state is logged and falls through to the labels below.
				if (dInfo.mState == 0
						|| dInfo.mState == 1) {
					mDownloadButton.setText(QQAppWallController
							.getInstance().getStringId("btn_waiting"));
					return;
				} else if (dInfo.mState == 2
						|| dInfo.mState == 3) {
					int progress = 0;
					if (dInfo != null && dInfo.totalSize > 0) {
						progress = (int) (dInfo.downloadSize * 100L / dInfo.totalSize);
					}
					mDownloadButton.setText("正在下载：" + progress + "%");
					return;

				} else {
					Log.w(TAG, "state error, AppName:" + dInfo.mAppName
							+ " state:" + dInfo.mState + " downloadSize:"
							+ dInfo.downloadSize + " totalSize:"
							+ dInfo.totalSize);
				}
			}

			if (mProductInfo.mHasLocalProduct) {
				// Update is shown only when the server version is newer, for example server 12
				// over local 10; an equal or older version shows download.
				if (mProductInfo.mServerVersionCode > mProductInfo.mLocalVersionCode) {
					mDownloadButton.setText(QQAppWallController
							.getInstance().getStringId("btn_update"));
				} else {
					mDownloadButton.setText(QQAppWallController
							.getInstance().getStringId("btn_download"));
				}
			} else {
				mDownloadButton.setText(QQAppWallController
						.getInstance().getStringId("btn_download"));
			}
		}
	}
	
	/**
	 * Maps download state codes to button labels; states 0 and 999 leave the label unchanged.
	 */
	void updateUI(int state) {
		switch (state) {
		case 2:
		case 3: // downloading
			int progress = 0;
			// The percent is read from DownloadHelper's stored record rather than from the
			// message.
			DownloadInfo dInfo = DownloadHelper.getInstance().getDownloadInfo(
					mProductInfo.mApkURL);
			if (dInfo != null && dInfo.totalSize > 0) {
				progress = (int) (dInfo.downloadSize * 100L / dInfo.totalSize);
			}
			mDownloadButton.setText("正在下载：" + progress + "%");
			break;
		case 0:
			break;
		case 1: // waiting
			mDownloadButton.setText(QQAppWallController
					.getInstance().getStringId("btn_waiting"));
			break;
		case 4: // downloaded
			mDownloadButton.setText(QQAppWallController
					.getInstance().getStringId("btn_install"));
			break;
		case 5: // failed
			// After the failure toast, the label goes back to download, so the next click starts
			// the download again.
			Toast.makeText(mActivityParent, "下载失败，请稍后再试。", Toast.LENGTH_SHORT)
					.show();
			mDownloadButton.setText(QQAppWallController
					.getInstance().getStringId("btn_download"));
			break;
		case 6: // installed
			mDownloadButton.setText(QQAppWallController
					.getInstance().getStringId("btn_start"));
			break;
		case 999: // removed
			break;
		default:
			Log.w(TAG, "updateUI DownloadInfo.mState: " + state + " Error!");
			break;
		}
	}

	@Override
	public void onPackageInstalled(String name) {
		if(name.equals(mProductInfo.mPackageName)){
			// Sent as state 6 through onDownloadStateChange, so the URL check applies and updateUI
			// sets the start label.
			onDownloadStateChange(mProductInfo.mApkURL, 6);
		}
		
	}

	@Override
	public void onPackageRemoved(String name) {
		if(mProductInfo != null && name.equals(mProductInfo.mPackageName)){
			// State 999 leaves the label unchanged in updateUI.
			onDownloadStateChange(mProductInfo.mApkURL, 999);
		}
		
	}
}
