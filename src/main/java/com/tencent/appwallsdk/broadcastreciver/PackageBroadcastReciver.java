/*
 * Listens for system package added, install and removed broadcasts and forwards the bare package
 * name to a Handler as a Message whose what is PACKAGE_INSTALL or PACKAGE_REMOVED. One shared
 * instance comes from getInstance. A Handler must be given through setListener before a matching
 * broadcast arrives. registerReceiver needs QQAppWallController to already hold a context. On
 * install it also tells DownloadHelper the install succeeded and cancels that package's
 * notification before posting the message.
 */
package com.tencent.appwallsdk.broadcastreciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.appwallsdk.ui.helper.DownloadHelper;
import com.tencent.appwallsdk.ui.helper.NotificationHelper;

/**
 * 监听安装删除包操作
 */
public class PackageBroadcastReciver extends BroadcastReceiver {

	public final static String TAG = "BroadcastReceiver";
	public final static int PACKAGE_INSTALL = 0;
	public final static int PACKAGE_REMOVED = 1;

	/**
	 * Guards unregisterReceiver, so calling it without a prior register, or twice, does nothing.
	 */
	private boolean mIsRegiste = false;

	private static PackageBroadcastReciver mInstance = null;

	private PackageBroadcastReciver() {
	}

	/**
	 * Not synchronized; lazily creates the shared receiver on first call.
	 */
	public static PackageBroadcastReciver getInstance() {
		if (mInstance == null) {
			mInstance = new PackageBroadcastReciver();
		}
		return mInstance;
	}

	public void destroy() {
		// Only clears the static reference; a registered receiver stays registered until
		// unregisterReceiver runs.
		mInstance = null;
	}

	/**
	 * If no Handler is set, sendMessage throws, the catch in onReceive logs it, and the event is
	 * lost.
	 */
	Handler mListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs first so the controller holds a context even when this broadcast is the first thing
		// the process handles; it also refreshes the screen metrics.
		QQAppWallController.getInstance().init(context.getApplicationContext());
		try {

			String action = intent.getAction();
			String packageName = intent.getDataString();

			if (packageName != null && packageName.length() > 0) {
				// Data strings look like "package:com.example.app", which becomes
				// "com.example.app"; with no colon, lastIndexOf gives -1 and the whole string is
				// kept.
				packageName = packageName.substring(packageName
						.lastIndexOf(':') + 1);
				// When an app is updated, Android sends REMOVED and then ADDED for the same
				// package, so both messages can arrive for one update.
				if (Intent.ACTION_PACKAGE_INSTALL.equals(action)
						|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					DownloadHelper.getInstance().NotifyInstallSucceed(packageName);
					NotificationHelper.getInstance()
							.cancelNotification(packageName);
					// 安装成功
					Message msg = Message.obtain();
					msg.what = PACKAGE_INSTALL;
					msg.obj = packageName;
					mListener.sendMessage(msg);
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					Message msg = Message.obtain();
					msg.what = PACKAGE_REMOVED;
					msg.obj = packageName;
					mListener.sendMessage(msg);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册广播
	 */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		QQAppWallController.getInstance().getAppContext()
				.registerReceiver(this, filter);
		mIsRegiste = true;
	}

	/**
	 * 卸载广播
	 */
	public void unregisterReceiver() {
		if (mIsRegiste) {
			QQAppWallController.getInstance().getAppContext()
					.unregisterReceiver(this);
			mIsRegiste = false;
		}
	}

	public void setListener(Handler handler) {
		mListener = handler;
	}
}
