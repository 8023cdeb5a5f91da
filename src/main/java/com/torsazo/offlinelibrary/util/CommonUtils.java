/*
 * Checks whether a service with the given class name is among the running services reported by
 * ActivityManager.
 */
package com.torsazo.offlinelibrary.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CommonUtils {
	public static boolean isDownloadingServiceRunning(Context context, String serviceName) {
	    boolean isRunning = false;
	    ActivityManager activityManager = (ActivityManager)
	              context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> serviceList
	              = activityManager.getRunningServices(100);
	    if (!(serviceList.size()>0)) {
	        return false;
	    }

	    for (int i=0; i<serviceList.size(); i++) {
	    	ActivityManager.RunningServiceInfo info = serviceList.get(i); 
	        String service = info.service.getClassName();
	        // The match is on the fully qualified class name and must be exact.
	        if (service.equals(serviceName)) {
	        	isRunning = true;
	        	break;
	        }
	    }
	    return isRunning;
	}
}
