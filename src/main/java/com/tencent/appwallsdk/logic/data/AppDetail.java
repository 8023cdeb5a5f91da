/*
 * Detailed record for one app, holding the summary fields plus description, feature list and fee
 * text.
 */
package com.tencent.appwallsdk.logic.data;

/**
 * 应用详细信息数据类
 * 
 */
public class AppDetail {

	public long AppId;
	public String AppName;
	public String LogoUrl;
	public int DownloadCount;
	/**
	 * A byte holds only -128 to 127, unlike the int Score in AppBrief.
	 */
	public byte Score;
	public String ApkSize;
	public int ResFrom;
	public int VersionCode;
	public String PackageName;
	public String Apkurl;
	public String description;
	public String featureList;
	public String SignMd5;
	public String FeeDesc;
}
