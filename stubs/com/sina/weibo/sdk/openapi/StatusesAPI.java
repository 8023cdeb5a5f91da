// Stand-in for the Sina Weibo SDK's StatusesAPI (not served by any registry). No network: posting a
// status with the token it is given succeeds when that token is a valid session and the text is 1 to
// 140 characters (the listener gets the new status, {"text": ..., "user": {"id": uid}}), else the
// listener gets a WeiboException.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("access token is not valid"));
			return;
		}
		if (content == null || content.length() == 0 || content.length() > 140) {
			listener.onWeiboException(new WeiboException("text must be 1 to 140 characters"));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("text", content)
					.put("user", new JSONObject().put("id", accessToken.getUid())).toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
