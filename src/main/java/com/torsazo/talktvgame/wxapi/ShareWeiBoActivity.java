/*
 * onCreate fills the editor with the tip text and wires the send button to onClick. onClick posts
 * at once when the stored token is valid; otherwise it starts Weibo SSO, whose onComplete saves a
 * valid token and then posts. The SSO answer arrives through onActivityResult, which hands it to
 * the kept handler. The activity itself is the post's RequestListener: on success it toasts, sets
 * the result and finishes, and on failure it only toasts.
 */
package com.torsazo.talktvgame.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.BaseActivity;
import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.utils.DialogUtil;

/**
 * Shares to Sina Weibo (extras "type" 1 and "from" 1, the shake page): posts the text, which starts as the
 * app's share tip, with the stored Weibo token, signing in through Weibo SSO first when there is none.
 * RESULT_OK once it is posted.
 */
public class ShareWeiBoActivity extends BaseActivity implements View.OnClickListener, RequestListener {

	private EditText contentText;
	/**
	 * The handler is kept past onClick because onActivityResult must route the SSO answer to it;
	 * it is null until the first sign-in.
	 */
	private SsoHandler ssoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.weibo);
		setContentView(R.layout.activity_share);
		contentText = (EditText) findViewById(R.id.content);
		contentText.setText(ResData.getInstance().getResourceId(this, "share_weibo_tip", 1));
		findViewById(R.id.send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The token is empty when nothing was saved, so isSessionValid is false and sign-in
		// starts.
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(this);
		if (token.isSessionValid()) {
			send(token);
			return;
		}
		ssoHandler = new SsoHandler(this, new WeiboAuth(this, Constants.getSinaAppKey(), "http://www.redirect.example", "email"));
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (token.isSessionValid()) {
					// The token is saved before posting so that later taps skip sign-in.
					AccessTokenKeeper.writeAccessToken(ShareWeiBoActivity.this, token);
					send(token);
				} else {
					DialogUtil.alertToast(ShareWeiBoActivity.this, getString(R.string.weibo_auth_failed));
				}
			}

			@Override
			public void onCancel() {
				DialogUtil.alertToast(ShareWeiBoActivity.this, getString(R.string.weibo_auth_cancel));
			}

			@Override
			public void onWeiboException(WeiboException e) {
				DialogUtil.alertToast(ShareWeiBoActivity.this, getString(R.string.weibo_auth_failed));
			}
		});
	}

	private void send(Oauth2AccessToken token) {
		// This posts the editor's current text, so any edits to the tip are what gets sent.
		new StatusesAPI(token).update(contentText.getText().toString(), null, null, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that comes before any sign-in started has no handler to go to.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onComplete(String response) {
		DialogUtil.alertToast(this, getString(R.string.weibo_send_succeed));
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		// The activity stays open so the text can be sent again.
		DialogUtil.alertToast(this, getString(R.string.weibo_send_failed));
	}
}
