/*
 * Persists environment values in the private "qqappwall" SharedPreferences file, the same file
 * ProtocolTask reads "serverurl" from. load fills every field with a default when its key is
 * absent, and save writes them back with a synchronous commit.
 */
package com.tencent.appwallsdk.logic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.appwallsdk.logic.QQAppWallController;

/**
 * 
 * 用来保存环境标识的变量集合
 * 
 */
public class EnvironmentData 
{
	/**
	 * Directory paths begin with a slash, so they are meant to be appended to a storage root.
	 */
	public final static String BASE_DIR = "/Tencent/AppWall/";
	public final static String APK_DIR = "/Tencent/AppWall/apk/";
	/**
	 * 0x01:开启 0x00:关闭
	 */
	public static final int APPWALL_ENABLE_SWITCH = 0x01;
	
	
	public String hurl; 
	public int switches; 
	public int ck; 
	public long wallid; 
	/**
	 * Starts empty rather than null, so save never writes a null token.
	 */
	public String stoken = "";
	public boolean autoInstall = true; 
	
	
	
	public void save()
	{
		SharedPreferences sp = QQAppWallController.getInstance().getAppContext().getSharedPreferences("qqappwall", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// An empty hurl is not written, so the stored value stays unchanged and only the in-memory
		// field gets the default URL.
		if(!TextUtils.isEmpty(hurl))
			ed.putString("hurl", hurl);
		else
			hurl = "http://aw.example/appwall/s?aid=index&channel=appwallsdk";
		ed.putInt("switches", switches);
		ed.putInt("ck", ck);
		ed.putLong("wallid", wallid);
		ed.putString("stoken", stoken);
		ed.putBoolean("autoinstall", autoInstall);
		// commit writes synchronously, so calling save on the main thread blocks it until the disk
		// write finishes.
		ed.commit();
	}
	public void load()
	{
		SharedPreferences sp = QQAppWallController.getInstance().getAppContext().getSharedPreferences("qqappwall", Context.MODE_PRIVATE);
		hurl = sp.getString("hurl", "http://aw.example/appwall/s?aid=index&channel=appwallsdk");
		// A stored empty string is replaced by the default, so hurl is never empty after load.
		if(TextUtils.isEmpty(hurl))
			hurl = "http://aw.example/appwall/s?aid=index&channel=appwallsdk";
		switches = sp.getInt("switches", 0);
		ck = sp.getInt("ck", 0);
		wallid = sp.getLong("wallid", 0);
		stoken = sp.getString("stoken", "");
		// autoInstall defaults to true when the key has never been saved.
		autoInstall = sp.getBoolean("autoinstall", true);
	}

}
