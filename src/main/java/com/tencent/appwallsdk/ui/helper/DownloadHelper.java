/*
 * Coordinates app-wall file downloads through one shared instance that maps each URL to a
 * DownloadTask and a DownloadInfo and receives the tasks' progress through the UIEvent callbacks.
 * APK downloads run on one single-thread executor and every other type on a second one. Each
 * callback sets a numeric state on the DownloadInfo and forwards it by file type: APK events go to
 * the notification helper and registered UI handlers, and type-0 events go to the icon manager.
 * Finished APKs are recorded by package name so NotifyInstallSucceed can report the install.
 * Package install and remove broadcasts are relayed to registered listeners, and destroy releases
 * everything and clears the singleton.
 */
package com.tencent.appwallsdk.ui.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.appwallsdk.broadcastreciver.ApkInstallRemoveListener;
import com.tencent.appwallsdk.broadcastreciver.PackageBroadcastReciver;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.logic.data.AppWallConst;
import com.tencent.appwallsdk.ui.data.DownloadInfo;
import com.tencent.appwallsdk.ui.data.ReportInfo;
import com.tencent.springsdk.net.DownloadTask;
import com.tencent.springsdk.net.UIEvent;
import com.tencent.springsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadHelper implements UIEvent {
	public static final int MSG_DOWNLOAD_STATE_CHANGE = 1;
	public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 2;
	public static String TAG = "DownloadHelper";

	private static Context mAppContext;

	private static DownloadHelper mInstance;
	/**
	 * Creates the instance lazily and captures the app context only at that moment, so mAppContext
	 * stays unset until the first call and is refreshed after destroy.
	 */
	public static DownloadHelper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new DownloadHelper();
			mAppContext = QQAppWallController.getInstance().getAppContext();
		}
		return mInstance;
	}

	private ExecutorService mThreadPool;
	private ExecutorService mThreadPoolApk;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the helper. msg.obj carries the package name, and any other what value is
	 * ignored.
	 */
	private Handler packageInstallCallback = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String packageName = (String)msg.obj;
			switch(msg.what){
			case PackageBroadcastReciver.PACKAGE_INSTALL:
				for (ApkInstallRemoveListener ob : mPackageInstallRemoveObserverList) {
					ob.onPackageInstalled(packageName);
				}
				break;
			case PackageBroadcastReciver.PACKAGE_REMOVED:
				for (ApkInstallRemoveListener ob : mPackageInstallRemoveObserverList) {
					ob.onPackageRemoved(packageName);
				}
				break;
			}
		}
	};

	private ArrayList<ApkInstallRemoveListener> mPackageInstallRemoveObserverList = new ArrayList<ApkInstallRemoveListener>();
	/**
	 * Duplicate registrations are ignored, so each listener is called at most once per broadcast.
	 */
	public void addPackageInstallRemoveObserver(ApkInstallRemoveListener ob) {
		if (!mPackageInstallRemoveObserverList.contains(ob))
			mPackageInstallRemoveObserverList.add(ob);
	}
	public void removePackageInstallRemoveObserver(ApkInstallRemoveListener ob) {
		mPackageInstallRemoveObserverList.remove(ob);
	}


	/**
	 * The first two maps are keyed by download URL. mInstallList is keyed by package name.
	 */
	private Map<String, DownloadTask> mUrl2DownloadTask;
	private Map<String, DownloadInfo> mUrl2DownloadInfo;
	private Map<String, ReportInfo> mInstallList;

	public ArrayList<Handler> mDownloadHandlerList;

	public DownloadHelper()
	{
		mUrl2DownloadTask = new HashMap<String, DownloadTask>();
		mUrl2DownloadInfo = new HashMap<String, DownloadInfo>();
		mInstallList = new HashMap<String, ReportInfo>();
		mDownloadHandlerList = new ArrayList<Handler>();

		createThreadPool();

		// Constructing the singleton starts listening for package broadcasts right away.
		PackageBroadcastReciver.getInstance().registerReceiver();
		PackageBroadcastReciver.getInstance().setListener(packageInstallCallback);


	}
	public void destroy()
	{
		PackageBroadcastReciver.getInstance().unregisterReceiver();
		NotificationHelper.getInstance().unRegisterReceiver();
		mPackageInstallRemoveObserverList.clear();
		mPackageInstallRemoveObserverList = null;

		if (mThreadPool != null)
		{
			mThreadPool.shutdown();
			mThreadPool = null;
		}
		
		if (mThreadPoolApk != null)
		{
			mThreadPoolApk.shutdown();
			mThreadPoolApk = null;
		}
		
		// Clearing the static fields makes the next getInstance build a new helper, which
		// registers the receiver again. The executor shutdown calls above accept no new tasks but
		// let queued ones run.
		mInstance = null;
		mAppContext = null;

		mUrl2DownloadTask.clear();
		mUrl2DownloadTask = null;

		mUrl2DownloadInfo.clear();
		mUrl2DownloadInfo = null;

		mDownloadHandlerList.clear();
		mDownloadHandlerList = null;
	}

	/**
	 * Each executor is single-threaded, so downloads of one kind run one at a time in submission
	 * order, while an APK and a non-APK download can run at the same time.
	 */
	private synchronized void createThreadPool()
	{	
		if (mThreadPool == null)
			mThreadPool = Executors.newSingleThreadExecutor();
		
		if (mThreadPoolApk == null)
			mThreadPoolApk = Executors.newSingleThreadExecutor();
	}


	/**
	 * Returns null for an unknown URL. This includes a URL whose task was removed after it
	 * finished.
	 */
	DownloadTask getDownloadTask(String url)
	{
		if (mUrl2DownloadTask.containsKey(url))
			return mUrl2DownloadTask.get(url);
		return null;
	}

	public DownloadInfo getDownloadInfo(String url)
	{
		if (mUrl2DownloadInfo.containsKey(url))
			return mUrl2DownloadInfo.get(url);
		return null;
	}

	/**
	 * Returns true only when the handler was not already registered.
	 */
	public static boolean AddDownloadHandler(Handler handler)
	{
		boolean isAdded = false;
		if (!getInstance().mDownloadHandlerList.contains(handler))
		{
			getInstance().mDownloadHandlerList.add(handler);
			isAdded = true;
		}
		return isAdded;
	}


	public static void RemoveDownloadHandler(Handler handler)
	{
		getInstance().mDownloadHandlerList.remove(handler);
	}


	/**
	 * Only flags the task as cancelled. Both maps keep their entries, and the call does nothing if
	 * no task is mapped.
	 */
	public static void cancelRequestTask(String url) {
		DownloadTask dTask = getInstance().getDownloadTask(url);
		if(dTask != null)
		{
			dTask.setCancel(true);
		}
	}

	/**
	 * Each handler gets its own Message from the pool, because a Message instance cannot be queued
	 * twice.
	 */
	public static void NotifyUI(int what, int arg1, int arg2, Object obj)
	{
		ArrayList<Handler> list = getInstance().mDownloadHandlerList;
		for (Handler h : list)
		{
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			h.sendMessage(msg);
		}
	}
	
	/**
	 * Does nothing when the icon manager has no handler.
	 */
	public static void NotifyIconManager(int what, int arg1, int arg2, Object obj) {
		Handler h = IconManager.getInstance().getDownloadHandler();
		if (h != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			h.sendMessage(msg);			
		}
	}


	public static DownloadInfo download(
			String url, 
			int dType, 
			String fileName, 
			Handler handler,
			ReportInfo reportInfo,
			String appName) 
	{

		// Worked example: with dType 1 and fileName "game", the name becomes "game.apk" in the APK
		// store path. With dType 0 and "/sdcard/x/a.png", the path is split into the folder
		// "/sdcard/x" and the name "a.png".
		if (fileName == null)
			fileName = FileUtils.decodeUrl2FileName(url);
		
		String sPath = null;
		
		// 0: full path given, 1: apk, 2: icon, other: misc store
		switch (dType) {
		case 1:
			if (!fileName.endsWith(".apk")) {
				fileName += ".apk";
			}
			sPath = QQAppWallController.getApkStorePath();
			break;
		case 2:
			sPath = QQAppWallController.getIconStorePath();
			break;
		case 0:
			File f = new File(fileName);
			sPath = f.getParent();
			fileName = f.getName();
			break;
		default:
			sPath = QQAppWallController.getOtherStorePath();
			break;
		}



		DownloadInfo dInfo = getInstance().getDownloadInfo(url);
		if(dInfo == null)
		{
			dInfo = new DownloadInfo(url, sPath, fileName, reportInfo);
			dInfo.mFileType = dType;
			dInfo.mState = 1;
			dInfo.setAppName(appName);
		
			getInstance().addDownloadTask(url, dInfo, handler, dType);
		} else {
			// Reuses the existing info but drops the old task entry first. Without this,
			// addDownloadTask would see the URL and skip creating a new task.
			dInfo.mState = 1;
			getInstance().mUrl2DownloadTask.remove(url);
			getInstance().addDownloadTask(url, dInfo, handler, dType);
		}
		// Every download request reports state 1 to the UI handlers, whatever its type.
		NotifyUI(MSG_DOWNLOAD_STATE_CHANGE, dInfo.mState, 0, url);

		return dInfo;	
	}

	private void addDownloadTask(
			String url, 
			DownloadInfo dInfo, 
			Handler handler,
			int dType) {
		if (!mUrl2DownloadTask.containsKey(url)) {
			// The task writes to the temporary path. onDownloadFinish renames that file to
			// mFullPath.
			DownloadTask dTask = 
					new DownloadTask(mAppContext, dInfo.mFullPathTemp);
			dTask.setData(url, null);
			dTask.setUIEvent(this);

			mUrl2DownloadTask.put(url, dTask);
			mUrl2DownloadInfo.put(url, dInfo);
			
			// Type 1 (APK) goes to its own queue, so a long APK download does not hold up icons
			// and other files.
			if(dType == 1){
				mThreadPoolApk.execute(dTask);
			} else {
				mThreadPool.execute(dTask);
			}
		}
	}


	@Override
	public void onDownloadStart(String url) {
		DownloadInfo dInfo = getDownloadInfo(url);
		if (dInfo != null)
		{
			dInfo.mState = 2;
			// Only types 1 and 0 are forwarded. Type 2 and other types only have their state
			// updated here.
			switch (dInfo.mFileType)
			{
			case 1:
				NotificationHelper.getInstance().onDownloadStart(dInfo.mReportInfo.mPackageName, dInfo.mAppName);
				NotifyUI(MSG_DOWNLOAD_STATE_CHANGE, dInfo.mState, 0, url);
				break;
			case 0:
				NotifyIconManager(MSG_DOWNLOAD_STATE_CHANGE, dInfo.mState, 0, url);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onProgressUpdate(String url, int downloadSize, int totalSize) {
		DownloadInfo dInfo = getInstance().getDownloadInfo(url);
		if (dInfo != null)
		{
			dInfo.mState = 2;
			dInfo.setDownloadSize(downloadSize);
			dInfo.setTotalSize(totalSize);
			switch (dInfo.mFileType)
			{
			case 1:
				NotificationHelper.getInstance().onProgressUpdate(dInfo.mReportInfo.mPackageName, dInfo.mAppName, dInfo.downloadSize, dInfo.totalSize);
				// The argument order is swapped: arg1 carries totalSize and arg2 carries
				// downloadSize. For example, 300 of 1000 bytes arrives as arg1 = 1000 and arg2 =
				// 300.
				NotifyUI(MSG_DOWNLOAD_UPDATE_PROGRESS, totalSize, downloadSize, url);
				break;
			case 0:
				NotifyIconManager(MSG_DOWNLOAD_UPDATE_PROGRESS, totalSize, downloadSize, url);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDownloadFinish(String url, String filePath) {
		DownloadInfo dInfo = getInstance().getDownloadInfo(url);
		if (dInfo != null)
		{
			dInfo.mState = 4;
			// Forces the downloaded size to equal the total, so progress reads as complete.
			dInfo.setDownloadSize(dInfo.totalSize);

			// The rename runs before any listener is told, so receivers get the final path rather
			// than the temporary one.
			FileUtils.rename(dInfo.mFullPathTemp, dInfo.mFullPath);
			switch (dInfo.mFileType)
			{
			case 1:
				// Keeps the report data by package name so the later install can be reported.
				mInstallList.put(dInfo.mReportInfo.mPackageName, dInfo.mReportInfo);
				QQAppWallController.getInstance().reportDownloadAndInstall(
						AppWallConst.ReportType.Download, 
						dInfo.mReportInfo.mResFrom, 
						dInfo.mReportInfo.mAppId, 
						AppWallConst.OperationResultState.Succeed, 
						dInfo.mReportInfo.mPosDesc, 
						dInfo.mReportInfo.mAdvid);
				NotificationHelper.getInstance().onDownloadFinish(dInfo.mReportInfo.mPackageName, dInfo.mAppName, dInfo.mFullPath);
				NotifyUI(MSG_DOWNLOAD_STATE_CHANGE, dInfo.mState, 0, url);
				
				// The installer is started only when auto-install is enabled on the controller.
				if(QQAppWallController.getInstance().getAutoInstall()){
					FileUtils.installApk(dInfo.mFullPath, QQAppWallController.getInstance().getAppContext());
				}
				
				break;
			case 0:
				NotifyIconManager(MSG_DOWNLOAD_STATE_CHANGE, dInfo.mState, 0, url);
				break;
			default:
				break;
			}	
			// Only the task entry is removed. The info stays queryable with state 4, and a later
			// download call creates a fresh task.
			mUrl2DownloadTask.remove(url);
		}
	}

	@Override
	public void onDownloadError(String url, int errCode, String filePath) {
		DownloadInfo dInfo = getInstance().getDownloadInfo(url);
		if (dInfo != null)
		{
			dInfo.mState = 5;
			switch (dInfo.mFileType)
			{
			case 1:
				QQAppWallController.getInstance().reportDownloadAndInstall(
						AppWallConst.ReportType.Download, 
						dInfo.mReportInfo.mResFrom, 
						dInfo.mReportInfo.mAppId, 
						AppWallConst.OperationResultState.Failed, 
						dInfo.mReportInfo.mPosDesc, 
						dInfo.mReportInfo.mAdvid);
				NotificationHelper.getInstance().onDownloadError(dInfo.mReportInfo.mPackageName, dInfo.mAppName);
				// The error code goes in arg2. The task entry is kept, which is why download
				// removes it before retrying.
				NotifyUI(MSG_DOWNLOAD_STATE_CHANGE, dInfo.mState, errCode, url);
				break;
			case 0:
				NotifyIconManager(MSG_DOWNLOAD_STATE_CHANGE, dInfo.mState, errCode, url);
				break;
			default:
				break;
			}
		}

	}


	/**
	 * Null is ignored, and a second entry for the same package replaces the first.
	 */
	public void Add2InstallList(ReportInfo r)
	{
		if (r != null)
		{
			mInstallList.put(r.mPackageName, r);
		}
	}

	public void NotifyInstallSucceed(String packageName) {
		ReportInfo r = mInstallList.get(packageName);
		if (r != null) {
			QQAppWallController.getInstance().reportDownloadAndInstall(
					AppWallConst.ReportType.Install, 
					r.mResFrom, 
					r.mAppId, 
					AppWallConst.OperationResultState.Succeed, 
					r.mPosDesc,
					r.mAdvid);			
			// Removing the entry after reporting means repeated install events for a package
			// report only once. Packages that were never recorded are ignored.
			mInstallList.remove(packageName);
		}
	}
}
