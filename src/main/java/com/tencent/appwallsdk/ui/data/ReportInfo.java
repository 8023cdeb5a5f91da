/*
 * Immutable bundle of a download URL with the app's id, package name, mResFrom, mPosDesc and
 * mAdvid, built by the download button and passed along with each download request.
 */
package com.tencent.appwallsdk.ui.data;

public class ReportInfo
{
    public final String mUrl;
    public final long mAppId;
    public final String mPackageName;
    public final int mResFrom;
    public final String mPosDesc;
    public final int mAdvid;

    public ReportInfo(final String url, final long appId, final String packageName, final int resFrom, final String posDesc, final int advid)
    {
        mUrl = url;
        mAppId = appId;
        mPackageName = packageName;
        mResFrom = resFrom;
        mPosDesc = posDesc;
        mAdvid = advid;
    }
}
