/*
 * Process-wide hub for the app wall: holds the application context, screen metrics, device
 * identifiers and the EnvironmentData, and runs each protocol request (handshake, config, lists,
 * detail, search, reports) as a Runnable on a shared thread pool. init must run first, since most
 * getters read mAppContext. It refreshes the screen size on every call and loads EnvironmentData
 * only when the context object changes. Identifiers such as guid, MAC, IMEI, QIMEI and channel are
 * fetched lazily and kept in fields. Bit 0 of the environment switches disables the wall and hides
 * the trigger view.
 */
package com.tencent.appwallsdk.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.tencent.analysis.PrismCenter;
import com.tencent.appwallsdk.logic.data.AdPVItem;
import com.tencent.appwallsdk.logic.data.EnvironmentData;
import com.tencent.appwallsdk.logic.protocol.impl.GetAdConfig;
import com.tencent.appwallsdk.logic.protocol.impl.GetAppDetail;
import com.tencent.appwallsdk.logic.protocol.impl.GetAppList;
import com.tencent.appwallsdk.logic.protocol.impl.GetSearchList;
import com.tencent.appwallsdk.logic.protocol.impl.ReportAdPV;
import com.tencent.appwallsdk.logic.protocol.impl.ReportDownloadAndInstall;
import com.tencent.appwallsdk.logic.protocol.impl.ReqHandshake;
import com.tencent.springsdk.utils.DeviceInfo;
import com.tencent.springsdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QQAppWallController {
	private Context mAppContext;
	private int screenWidth;
	private int screenHeight;
	private int dpi;
	private PackageInfo packageInfo;

	private static QQAppWallController instance = null;

	private ExecutorService threadPool;

	private String imei;
	private String mac;

	/**
	 * Both default to true; the setters below only turn them off, and nothing here turns them back
	 * on.
	 */
	private boolean mIsShowAd = true;
	private boolean mIsShow8Cell = true;

	/**
	 * Holds switches, ck, stoken, home url, wall id and auto-install; the getters below read and
	 * write it directly.
	 */
	private EnvironmentData mEnvData = new EnvironmentData();

	private View mTriggerView;
	private int mOriVisiable;

	// 其他
	private String guid;
	private String mQimei;
	private String mChannel;

	/**
	 * Bound to the main looper, so handleView's view changes run on the UI thread whichever thread
	 * calls it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public static final String DEFAULT_URL = "http://aw.myapp.com/appwall/s?aid=index&channel=appwallsdk";

	private QQAppWallController() {
		// A cached pool starts threads on demand and reuses idle ones, so requests run
		// concurrently with no fixed limit.
		threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * Synchronized so that concurrent first calls still create only one controller.
	 */
	public static synchronized QQAppWallController getInstance() {
		if (instance == null) {
			instance = new QQAppWallController();
		}
		return instance;
	}

	public void shakeHand() {
		startNewTask(new ReqHandshake());
	}

	public void getAdConfig(Handler mHandler) {
		startNewTask(new GetAdConfig(mHandler));
	}

	public void getAppList(Handler mHandler, int pageNo, int pageSize) {
		// GetAppList takes page size before page number, the reverse of this method's parameter
		// order.
		startNewTask(new GetAppList(mHandler, pageSize, pageNo));
	}

	public void getAppDetail(Handler mHandler, long rid, int resfrom,
			String packageName, String posDesc, int versionCode, String apkURL,
			int advertiseId) {
		startNewTask(new GetAppDetail(mHandler, rid, resfrom, packageName,
				posDesc, versionCode, apkURL, advertiseId));
	}

	public void getSearchList(Handler mHandler, String key, int pageNo,
			int pageSize) {
		// As with GetAppList, page size comes before page number and the key goes last.
		startNewTask(new GetSearchList(mHandler, pageSize, pageNo, key));
	}

	public void reportDownloadAndInstall(int reportType, int resFrom, long rid,
			int state, String posDesc, int advertiseId) {
		startNewTask(new ReportDownloadAndInstall(reportType, resFrom, rid, state,
				posDesc, advertiseId));
	}

	public void reportAdPV(ArrayList<AdPVItem> list) {
		startNewTask(new ReportAdPV(list));
	}

	public boolean isAppWallEnable() {
		// The wall is enabled when bit 0 of switches is clear; for example, switches 2 gives
		// enabled and 3 gives disabled.
		return (mEnvData.switches & 1) == 0;
	}

	public synchronized String getGuid() {
		// The first call reads the id saved under "guid" in the "qqappwall" preferences; if there
		// is none, a random UUID is generated and committed, so the value survives restarts.
		if (TextUtils.isEmpty(guid)) {
			SharedPreferences sp = mAppContext.getSharedPreferences(
					"qqappwall", Context.MODE_PRIVATE);
			guid = sp.getString("guid", "");
			if (TextUtils.isEmpty(guid)) {
				guid = UUID.randomUUID().toString();
				sp.edit().putString("guid", guid).commit();
			}
		}
		return guid;
	}

	/**
	 * Must be called before the getters that use mAppContext. The environment data is loaded when
	 * a new context comes in, so later calls keep the wall id and auto-install set in memory.
	 */
	public void init(Context appContext) {
		// Compared by reference: passing the same object again refreshes screen metrics without
		// reloading EnvironmentData, while any other object reloads it.
		boolean isNewContext = appContext != mAppContext;
		mAppContext = appContext;
		WindowManager wm = (WindowManager) mAppContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics md = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(md);
		screenHeight = md.heightPixels;
		screenWidth = md.widthPixels;
		dpi = md.densityDpi;
		if (isNewContext) {
			mEnvData.load();
		}
	}

	public Context getAppContext() {
		return mAppContext;
	}

	public PackageInfo getPackageInfo() {
		if (mAppContext == null) {
			return null;
		}
		// Looked up once and cached; if the lookup fails, the field stays null and the lookup is
		// tried again on the next call.
		if (packageInfo == null) {
			String packageName = mAppContext.getPackageName();
			PackageManager pManager = mAppContext.getPackageManager();
			try {
				packageInfo = pManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return packageInfo;
	}

	private void startNewTask(Runnable run) {
		threadPool.execute(run);
	}

	public int getLayoutId(String idName) {
		// getIdentifier resolves a resource by name in the host app's package and returns 0 when
		// none exists; the sibling methods below differ only in resource type.
		return mAppContext.getResources().getIdentifier(idName, "layout",
				mAppContext.getPackageName());
	}

	public int getStringId(String idName) {
		return mAppContext.getResources().getIdentifier(idName, "string",
				mAppContext.getPackageName());
	}

	public int getDrawableId(String idName) {
		return mAppContext.getResources().getIdentifier(idName, "drawable",
				mAppContext.getPackageName());
	}

	public int getId(String idName) {

		return mAppContext.getResources().getIdentifier(idName, "id",
				mAppContext.getPackageName());
	}

	public int getStyleId(String idName) {

		return mAppContext.getResources().getIdentifier(idName, "style",
				mAppContext.getPackageName());
	}

	public int getAnimId(String idName) {
		return mAppContext.getResources().getIdentifier(idName, "anim",
				mAppContext.getPackageName());
	}

	/**
	 * Only drops the trigger view reference; the thread pool and all other state stay as they are.
	 */
	public void destory() {
		mTriggerView = null;
	}

	public synchronized String getMac() {
		// Cached once non-empty; a null or empty result is fetched again on the next call, and the
		// IMEI, QIMEI and channel getters follow the same rule.
		if (TextUtils.isEmpty(mac)) {
			mac = DeviceInfo.getMACAddress(getAppContext());
		}
		return mac;
	}

	public String getImei() {
		if (TextUtils.isEmpty(imei)) {
			imei = DeviceInfo.getIMEI(getAppContext());
		}
		return imei;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public EnvironmentData getEnvData() {
		return mEnvData;
	}

	public int getCK() {
		return mEnvData.ck;
	}

	public String getToken() {
		return mEnvData.stoken;
	}

	public int getDpi() {
		return dpi;
	}

	public String getHomeUrl() {
		// For example, hurl "X?a=1" with wall id 7 gives "X?a=1&wallid=7".
		return mEnvData.hurl + "&wallid=" + getWallId();
	}

	public void setAppWallId(long id) {
		mEnvData.wallid = id;
	}

	public long getWallId() {
		return mEnvData.wallid;
	}

	public String getQImei() {
		if (TextUtils.isEmpty(mQimei)) {
			mQimei = PrismCenter.getQimei(mAppContext);
		}
		return mQimei;
	}

	public String getChannel() {
		if (TextUtils.isEmpty(mChannel)) {
			mChannel = PrismCenter.getChannel(mAppContext);
		}
		return mChannel;

	}

	public void setAutoInstall(boolean autoInstall) {
		mEnvData.autoInstall = autoInstall;
	}

	public boolean getAutoInstall() {
		return mEnvData.autoInstall;
	}

	public View getTriggerView() {
		return mTriggerView;
	}

	public void setTriggerView(View mTriggerView) {
		this.mTriggerView = mTriggerView;
		// Records the view's visibility at this moment so handleView only shows it again if it
		// started visible; a null view throws here.
		mOriVisiable = this.mTriggerView.getVisibility();
	}

	public void handleView() {
		// If the view started visible, bit 0 of switches set makes it INVISIBLE and clear leaves
		// it VISIBLE. A view that started hidden is made INVISIBLE when the bit is set and is
		// never shown.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (mTriggerView != null) {
					if (mOriVisiable == View.VISIBLE) {
						mTriggerView.setVisibility(View.VISIBLE);
					}
					if ((mEnvData.switches & 1) > 0) {
						mTriggerView.setVisibility(View.INVISIBLE);
					} else {
						if (mOriVisiable == View.VISIBLE) {
							mTriggerView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

	}

	public static String getIconStorePath() {
		// Each store path puts its own folder under a base that FileUtils derives from the
		// controller's context, so init must have run.
		return FileUtils.getStorePath("/Tencent/AppWall/icon",
				QQAppWallController.getInstance().getAppContext());
	}

	public static String getApkStorePath() {
		return FileUtils.getStorePath("/Tencent/AppWall/apk",
				QQAppWallController.getInstance().getAppContext());
	}

	public static String getOtherStorePath() {
		return FileUtils.getStorePath("/Tencent/AppWall/other",
				QQAppWallController.getInstance().getAppContext());
	}

	public void setNotShowAd() {
		mIsShowAd = false;
	}

	public boolean getShowAd() {
		return mIsShowAd;
	}

	public void setNotShow8Cell() {
		mIsShow8Cell = false;
	}

	public boolean getShow8Cell() {
		return mIsShow8Cell;
	}

	public void startPackage(String packageNane) {
		PackageManager pkManager = getAppContext().getPackageManager();
		// Returns null when the package is not installed or has no launcher entry, in which case
		// nothing is started.
		Intent intent = pkManager.getLaunchIntentForPackage(packageNane);
		if (intent != null) {
			getAppContext().startActivity(intent);
		}
	}

	public boolean checkLatestApkInstalled(String packageName, int version) {
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data;
			// a package that is not found throws NameNotFoundException, and the method returns
			// false.
			PackageInfo pak = getAppContext().getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			// An equal version counts as latest: installed 5 against required 5 returns true,
			// while installed 4 returns false.
			if (pak.versionCode >= version) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;

	}
}
