/*
 * Reports whether an APK file on disk can be parsed by the package manager, treating null package
 * or application info, or any exception, as broken.
 */
package com.tencent.appwallsdk.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkFileParser {
	/**
	 * 判断apk包是否损坏
	 * @param context
	 * @param apkFilePath
	 * @return
	 */
	public static boolean isApkFileBroken(Context context,String apkFilePath){
		
			// Starts as broken, so an exception during parsing leaves the result true.
			boolean isApkBroken = true;
			try {
				PackageManager pManager = context.getPackageManager();  

				PackageInfo pInfo = pManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);  

				if(pInfo != null && pInfo.applicationInfo != null){
					isApkBroken = false;
				}else{ //解析得到的包信息为空
					isApkBroken  = true;
				}
			} catch(Exception e) {
	           e.printStackTrace();
	        
			}
				
		return isApkBroken;
		
	}
}
