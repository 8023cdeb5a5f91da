/*
 * Focus-picture ad: its title, image URL and the app it installs.
 */
package com.tencent.appwallsdk.logic.data;

/**
 * 焦点图广告
 * 
 */
public class PicAdv {

	public  int AdvId;
	public  String AdTitle;
	public  String PicUrl;
	public  long AppId;
	public  String ApkURL;
	public  int ResFrom;
	public  String PackageName;
	public  int VersionCode;
}
