/*
 * Holds one apk download: its mutable state and the fixed app and ad details given at
 * construction. State values run from READY_DOWNLOAD (1) to DOWNLOAD_ERROR (5).
 */
package com.tencent.appwallsdk.logic.data;

/**
 * 下载应用数据类
 * 
 */
public class DownloadInfo {

    public static final int READY_DOWNLOAD = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOAD_FINISH = 3;
    public static final int INSTALL_COMPLETE = 4;
    public static final int DOWNLOAD_ERROR = 5;

    /**
     * The only mutable field; it starts at READY_DOWNLOAD and other code must set it to one of the
     * constants above.
     */
    public int mDownloadState = READY_DOWNLOAD;
    public final String mUrl;
    public final long mAppId;
    public final String mAppName;
    public final String mPackageName;
    public final int mResFrom;
    public final String mPosDesc;
    public final int mAdvid;

    /**
     * @param url
     *            apk的url
     * @param mpackageName
     *            软件apk包名
     * @param msoftName
     *            软件名字
     */
    public DownloadInfo(String url, long appId, String msoftName,
            String mpackageName, int resFrom, String posDesc, int advId) {
        // Argument order is url, appId, app name, package name, resFrom, posDesc, advId, so the
        // name comes before the package.
        mUrl = url;
        mAppId = appId;
        mAppName = msoftName;
        mPackageName = mpackageName;
        mResFrom = resFrom;
        mPosDesc = posDesc;
        mAdvid = advId;
    }
}
