/*
 * Summary record for one app, holding its name, logo, ratings, package identity and apk download
 * details.
 */
package com.tencent.appwallsdk.logic.data;

/**
 * 应用摘要数据类
 * 
 */
public class AppBrief {
    public long AppId;
    public String AppName;
    public String LogoUrl;
    public int DownloadCount;
    public int Score;
    public String FileSize;
    public int ResFrom;
    public int VersionCode;
    public String PackageName;
    public String ApkURL;
    public String SignMd5;
    public String posDesc;
}
