package com.torsazo.talktvgame.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.BaseActivity;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.utils.DialogUtil;

/**
 * Shares to WeChat (extra "type" 2: moments, 3: a friend; "from" 1, the shake page) and takes WeChat's
 * answer, which comes back to this screen (singleTop). RESULT_OK when WeChat reports the share done.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/** The WeChat app id; none ships with the tree, so it is a setting left empty. */
	private static final String APP_ID = "";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			share(getIntent().getIntExtra("type", 2));
		}
	}

	private void share(int type) {
		WXTextObject text = new WXTextObject(getString(ResData.getInstance().getResourceId(this, "share_weibo_tip", 1)));
		WXMediaMessage message = new WXMediaMessage(text);
		message.title = getString(ResData.getInstance().getResourceId(this, "weixin_share_title", 1));
		message.description = text.text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if (!api.sendReq(req)) {
			DialogUtil.alertToast(this, getString(R.string.weibo_send_failed));
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			DialogUtil.alertToast(this, getString(R.string.weibo_send_succeed));
			setResult(RESULT_OK);
		} else {
			DialogUtil.alertToast(this, getString(R.string.weibo_send_failed));
		}
		finish();
	}
}
