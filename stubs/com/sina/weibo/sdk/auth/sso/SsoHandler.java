// Stand-in for the Sina Weibo SDK's SsoHandler (not served by any registry). authorize starts the
// Weibo client's sign-in screen for a result, with the app key, redirect URL and scope it was
// given; authorizeCallBack hands the returned extras (access_token, expires_in, uid) to the
// listener, or reports the returned "error", or a cancel. No network. Without a Weibo client to
// start, the listener gets a WeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity activity;
	private final WeiboAuth weiboAuth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent();
		intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
		intent.putExtra("appKey", weiboAuth.getAppKey());
		intent.putExtra("redirectUri", weiboAuth.getRedirectUrl());
		intent.putExtra("scope", weiboAuth.getScope());
		intent.putExtra("packagename", activity.getPackageName());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
		} catch (ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		Bundle values = data != null ? data.getExtras() : null;
		String error = values != null ? values.getString("error") : null;
		if (resultCode == Activity.RESULT_OK && values != null && error == null) {
			listener.onComplete(values);
		} else if (error != null) {
			listener.onWeiboException(new WeiboException(error));
		} else {
			listener.onCancel();
		}
	}
}
