/*
 * Static entry point that connects a host app to the app-wall controller singleton. init gives the
 * controller the application context and the wall id, then starts the handshake. setTriggerView
 * registers a view whose clicks open AppwallActivity. The other methods forward settings or
 * queries to the controller. Each method acts on the one shared instance returned by getInstance.
 */
package com.tencent.appwallsdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.appwallsdk.activity.AppwallActivity;
import com.tencent.appwallsdk.logic.ProtocolLog;
import com.tencent.appwallsdk.logic.QQAppWallController;

public class QQAppWallSDK {
	
	public static final String SDK_VERSION = "2.0";
	
	private QQAppWallSDK() {}
	
	/**
	 * 初始化APP联盟SDK
	 * @param appWallId 联盟id
	 * @param context 上下文
	 */
	public static void init(long appWallId, Context context) {
		ProtocolLog.Show("QQAppWallSDK.init appWallId:"+appWallId);
		// Uses the application context, which lives as long as the process, rather than the
		// caller's context.
		QQAppWallController.getInstance().init(context.getApplicationContext());
		QQAppWallController.getInstance().setAppWallId(appWallId);
		// The handshake runs after the context and wall id are set by the two calls above.
		QQAppWallController.getInstance().shakeHand();
	}

	
    /**
     * 是否自动安装
     * @param isAutoInstall true自动安装，false不自动安装
     */
    public static void setAutoInstall(boolean isAutoInstall){
        QQAppWallController.getInstance().setAutoInstall(isAutoInstall);
        
    }
	
	/**
	 * 销毁APP联盟所有资源
	 */
	public static void destory() {
		QQAppWallController.getInstance().destory();
	}
	
	/**
	 * 设置APP联盟打开入口，APP联盟触发器View
	 * @param triggerView App联盟触发View，需要此View继承View，如：Button，TextView
	 */
	public static void setTriggerView(View triggerView) {
		if (null != triggerView) {
			// A null view is ignored. Otherwise the view is given to the controller before its
			// click listener is attached.
			QQAppWallController.getInstance().setTriggerView(triggerView);
			QQAppWallController.getInstance().handleView();
			triggerView.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	                showAppWall(v.getContext());
	            }
	        });
		}
    }

	/**
	 * APP联盟触发器View点击回调函数
	 * @param context 上下文
	 */
	public static void showAppWall(Context context) {
		if (null != context) {
			Intent intent = new Intent(context, AppwallActivity.class);
			// NEW_TASK is needed because the context passed in may not be an Activity, for example
			// an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
    }

	/**
	 * App联盟入口是否显示
	 */
	public static boolean isAppWallEnable() {
		return QQAppWallController.getInstance().isAppWallEnable();
    }
}
