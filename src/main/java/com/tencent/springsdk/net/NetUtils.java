package com.tencent.springsdk.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Network type and the HttpClient that HttpTask runs its requests on.
 */
public class NetUtils {
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;

	/**
	 * "wifi" on wifi; on a mobile network the APN name in lower case (e.g. "cmwap", "3gnet"), or
	 * the network's type name when there is none; "" with no usable network or no permission.
	 */
	public static String getNetStatus(Context context) {
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
			return "";
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		return name == null ? "" : name.toLowerCase();
	}

	/**
	 * A client with connect and read timeouts; on a "*wap" APN it goes through the APN's proxy as
	 * the system reports it.
	 */
	@SuppressWarnings("deprecation")
	public static HttpClient createHttpClient(String netType) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		String proxyHost = android.net.Proxy.getDefaultHost();
		if (netType != null && netType.endsWith("wap") && proxyHost != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, android.net.Proxy.getDefaultPort()));
		}
		return new DefaultHttpClient(params);
	}
}
