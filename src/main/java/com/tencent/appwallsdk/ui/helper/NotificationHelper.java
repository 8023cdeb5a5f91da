/*
 * Shows download notifications for app packages and installs a finished APK when its notification
 * is tapped. Each notification id is packageName.hashCode(), so start, progress, finish and error
 * calls for one package replace a single notification, and cancelNotification removes it.
 * onDownloadFinish records the file path in mFinishedPaths and attaches an
 * ACTION_DOWNLOADED_TO_INSTALL broadcast; NotificationReceiver, registered by init, installs only
 * paths found in that set. init must run before a tap for the install to happen, and
 * unRegisterReceiver undoes it.
 */
package com.tencent.appwallsdk.ui.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.springsdk.utils.FileUtils;

public class NotificationHelper {
	public static final String ACTION_DOWNLOADED_TO_INSTALL = "com.tencent.appwallsdk.ACTION_DOWNLOADED_TO_INSTALL";
	public static final String ACTION_RESTART_DOWNLOADED = "com.tencent.appwallsdk.ACTION_RESTART_DOWNLOADED";
	public static final String DOWNLOAD_PATH = "DOWNLOAD_PATH";
	public static final String DOWNLOAD_PACKAGENAME = "DOWNLOAD_PACKAGENAME";
	private NotificationManager mNotificationManager;
	private static NotificationHelper mInstance;
	private NotificationReceiver mNotificationReceiver;
	/**
	 * Static and synchronized, shared by all instances; paths are added on finish and never
	 * removed here.
	 */
	private static final Set<String> mFinishedPaths = Collections.synchronizedSet(new HashSet<String>());
	
	public static NotificationHelper getInstance(){
		if(mInstance==null){
			mInstance= new NotificationHelper();
		}
		return mInstance;
	}
	/**
	 * Needs QQAppWallController's app context to exist already.
	 */
	public NotificationHelper(){
		mNotificationManager =
			    (NotificationManager) QQAppWallController.getInstance().getAppContext().getSystemService("notification");

	}
	public void init(){
		mNotificationReceiver=new NotificationReceiver();
		IntentFilter filter = new IntentFilter(ACTION_DOWNLOADED_TO_INSTALL);
		QQAppWallController.getInstance().getAppContext().registerReceiver(mNotificationReceiver, filter);
	}
	public void unRegisterReceiver(){
		QQAppWallController.getInstance().getAppContext().unregisterReceiver(mNotificationReceiver);
	}
	/**
	 * The text is the localized downloading string plus " 0%", and the PendingIntent wraps an
	 * empty Intent.
	 */
	void onDownloadStart(String packageName,String appName) {
        CharSequence contentTitle= appName;
        String text =QQAppWallController.getInstance().getAppContext().getText(QQAppWallController.getInstance().getStringId("qqappwall_notify_downloading")).toString();
        text=text +" 0%";
        Intent it =new Intent();
        final PendingIntent pintent =
                PendingIntent.getBroadcast(QQAppWallController.getInstance().getAppContext(), 0, it,
                       Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
    	notification.setLatestEventInfo(QQAppWallController.getInstance().getAppContext(), contentTitle, text, pintent);
        mNotificationManager.notify(packageName.hashCode(), notification);

    }

    public void onProgressUpdate(String packageName,String appName,int downloadSize,int totalSize) {
    	CharSequence contentTitle= appName;
    	String text =QQAppWallController.getInstance().getAppContext().getText(QQAppWallController.getInstance().getStringId("qqappwall_notify_downloading")).toString();
    	Intent it =new Intent();
    	final PendingIntent pintent =
                PendingIntent.getBroadcast(QQAppWallController.getInstance().getAppContext(), 0, it,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    	// Integer arithmetic truncates: 512 of 2048 gives 51200/2048 = 25. totalSize must be
    	// non-zero, and downloadSize*100 must fit in an int, so downloadSize up to 21474836.
    	int n = (downloadSize*100)/totalSize;
    	text=text+" "+n +"%";
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.setLatestEventInfo(QQAppWallController.getInstance().getAppContext(), contentTitle, text, pintent);
        mNotificationManager.notify(packageName.hashCode(), notification);

    }
    
    public void onDownloadFinish(String packageName,String appName,String filePath) {
    	CharSequence contentTitle= appName;

    	CharSequence text =QQAppWallController.getInstance().getAppContext().getText(QQAppWallController.getInstance().getStringId("qqappwall_notify_download_finished"));
    	Intent it =new Intent();    
    	it.setAction(
				ACTION_DOWNLOADED_TO_INSTALL);
		it.putExtra(DOWNLOAD_PACKAGENAME, packageName);
		it.putExtra(DOWNLOAD_PATH, filePath);
		// Recording the path is what lets NotificationReceiver accept this file later.
		if (filePath != null) {
			mFinishedPaths.add(filePath);
		}

		// Request code packageName.hashCode() with FLAG_UPDATE_CURRENT gives each package its own
		// PendingIntent whose extras are refreshed on every finish.
		PendingIntent pintent = PendingIntent.getBroadcast(
				QQAppWallController.getInstance().getAppContext(), packageName.hashCode(), it,
				PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download_done;

        notification.setLatestEventInfo(QQAppWallController.getInstance().getAppContext(), contentTitle, text, pintent);
        mNotificationManager.notify(packageName.hashCode(), notification);

    }
    /**
     * init registers the receiver only for ACTION_DOWNLOADED_TO_INSTALL, so this broadcast is not
     * handled by NotificationReceiver.
     */
    public void onDownloadError(String packageName,String appName) {
    	CharSequence contentTitle= appName;
    	CharSequence text =QQAppWallController.getInstance().getAppContext().getText(QQAppWallController.getInstance().getStringId("qqappwall_notify_download_failed"));
    	Intent it =new Intent();
    	it.setAction(
				ACTION_RESTART_DOWNLOADED);
		it.putExtra(DOWNLOAD_PACKAGENAME, packageName);

		PendingIntent pintent = PendingIntent.getBroadcast(
				QQAppWallController.getInstance().getAppContext(), 0, it,
				Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download_done;

        notification.setLatestEventInfo(QQAppWallController.getInstance().getAppContext(), contentTitle, text, pintent);
        mNotificationManager.notify(packageName.hashCode(), notification);

    }
    
    public void cancelNotification(String packageName){
    	mNotificationManager.cancel(packageName.hashCode());
    }
	public class NotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			String action = intent.getAction();
			try {
				// A prefix match, so any action that begins with ACTION_DOWNLOADED_TO_INSTALL is
				// accepted.
				if (action.startsWith(ACTION_DOWNLOADED_TO_INSTALL)) {
					String filePath = intent.getStringExtra(DOWNLOAD_PATH);
					// Only paths recorded by onDownloadFinish in this process are installed; a
					// broadcast naming any other path is ignored.
					if (!TextUtils.isEmpty(filePath) && mFinishedPaths.contains(filePath)) {
						FileUtils.installApk(filePath, context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
