package com.seltedor.land.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltaro.common.ShareFunction;
import com.zaltaro.common.WXLoginShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers the app. An auth code that arrives while WXLoginShare is sharing goes on
 * to its token exchange; any other answer is a share outcome for ShareFunction.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		WXAPIFactory.createWXAPI(this, ShareFunction.getWXAppId(this), false).handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			WXLoginShare share = WXLoginShare.getInstance(this);
			if (share.isSharing() && resp.errCode == BaseResp.ErrCode.ERR_OK) {
				share.httpGetTokenByCode(((SendAuth.Resp) resp).code);
			}
		} else {
			ShareFunction.shareCallBack(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success"
					: "分享失败:" + resp.errCode);
		}
	}
}
