package com.torsazo.talktvgame.net;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.pushmessage.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's only way to its content server: one JSON request, one JSON reply.
 */
public class NetUtil {

	/**
	 * Posts json to the content server and returns the reply body, or null on any failure. Blocks, so
	 * it runs off the UI thread. The server's address is the default preference "content_server", else
	 * the manifest meta-data of that name. The third argument is not used.
	 */
	public static String execute(Context context, String json, Object extra) {
		UserInfo user = UserInfo.getCurretnUser();
		// The device id the server knows this client by (sent as clientIdentify).
		if (user.imei == null) {
			user.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		HttpURLConnection conn = null;
		try {
			String server = PreferenceManager.getDefaultSharedPreferences(context).getString("content_server", null);
			if (TextUtils.isEmpty(server)) {
				server = Utils.getMetaValue(context, "content_server");
			}
			byte[] body = json.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(server).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
