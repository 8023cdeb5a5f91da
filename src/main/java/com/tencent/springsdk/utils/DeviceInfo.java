/*
 * Reads device and network facts from the Android platform: the Build model and version fields, a
 * device identifier, the Wi-Fi MAC address, a coarse network class and the first non-loopback IP
 * address. Each lookup that takes a Context first checks the caller's permission and returns a
 * fixed fallback value when it is missing. getIMEI falls back to getMACAddress, and isUsingWifi is
 * a shortcut over getNetStatus.
 */
package com.tencent.springsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 *  获取设备信息
 * 
 */
public class DeviceInfo {
    public static final String TAG = "DeviceInfo";

    /**
     * 取得机型
     * @return
     */
    public static String getModel(){
        return Build.MODEL;
    }
    /**
     * 取得SDK版本
     * @return
     */
    public static String getSDKVersion(){
        // Returns the release text from Build.VERSION.RELEASE, not the numeric level; an empty
        // string replaces null.
        return (Build.VERSION.RELEASE==null)? "" : Build.VERSION.RELEASE;

    }
    /**
     * 取得OS版本
     * @return
     */
    public static int getAPIVersion(){
        // Numeric API level, unlike getSDKVersion, which returns the release text.
        return Build.VERSION.SDK_INT;
    }
    /**
     * 取得设备唯一标识IMEI
     * @return
     */
    public static String getIMEI(Context context){
        // The value stays "0" when READ_PHONE_STATE is not granted or when the lookup throws. With
        // the permission granted but no device id, the result of getMACAddress is returned
        // instead.
        String imei = "0";
        if(context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            try {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if(tm!=null && tm.getDeviceId()!=null){
                    imei = tm.getDeviceId();
                }else{
                    imei = getMACAddress(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return imei;
    }
    /**
     * 取得MAC地址(如果 IMEI 获取不到,则可以获取 MAC, IMEI 与 MAC 可以互用,两者选其一)
     * @return
     */
    public static String getMACAddress(Context context){
        if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED){
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                // Any exception here, such as a missing Wi-Fi service, is printed, and the fixed
                // all-zero MAC string below is returned.
                return info.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace( );
            }
        }
        return "00-00-00-00-00-00";
    }
    /**
     * 获取当前网络状态<br/>
     * -1:无可用网络,<br/>
     * 0:无权限或未识别的接入点<br/>
     * 1:cmnet/cmwap/uninet/uniwap<br/>
     * 2:3gnet/3gwap/ctnet/ctwap<br/>
     * 3:WIFI<br/>
     * @param context
     * @return
     */
    public static int getNetStatus(Context context){
        // 0 covers two cases: the permission is not granted, or a non-Wi-Fi network has extra info
        // that is null or not one of the names below.
        int netState = 0;
        if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)!=PackageManager.PERMISSION_DENIED){
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            String netInfo = null;
            //无可用网络时返回 -1
            if (info!=null && info.isAvailable()) {
                // Reached only with an active, available network. Wi-Fi gives 3 whatever its extra
                // info is.
                if (info.getType()==ConnectivityManager.TYPE_WIFI){
                    netState = 3;
                }else{
                    // For mobile connections the extra info is lowercased before matching, so
                    // "CMNET" and "cmnet" both map to 1.
                    netInfo = info.getExtraInfo();
                    if (netInfo != null) {
                        netInfo = netInfo.toLowerCase();
                        if (netInfo.equals("cmnet")) {
                            netState = 1;
                        }else if (netInfo.equals("cmwap")){
                            netState = 1;
                        }else if (netInfo.equals("3gnet")){
                            netState = 2;
                        }else if (netInfo.equals("3gwap")){
                            netState = 2;
                        }else if (netInfo.equals("uninet")){
                            netState = 1;
                        }else if (netInfo.equals("uniwap")){
                            netState = 1;
                        }else if (netInfo.equals("ctnet")){
                            netState = 2;
                        }else if (netInfo.equals("ctwap")){
                            netState = 2;
                        }
                    }
                }
            }else{
                // No active network, or one reported as unavailable, gives -1.
                netState = -1;
            }
        }
        return netState;
    }
    /**
     * 取得IP地址
     * @return
     */
    public static String getIpAddress(){
        try {
            for (Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf=en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses();enumIpAddr.hasMoreElements();){
                    InetAddress inetAddress=enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex){}
        return "0.0.0.0";
    }
    /**
     * 客户端是不是正在使用Wi-Fi上网
     * @param context
     * @return
     */
    public static boolean isUsingWifi(Context context){
        // True only for status 3, so a missing permission (status 0) reads as not on Wi-Fi.
        return getNetStatus(context) == 3;
    }

}
