/*
 * A stand-in of the WeChat open SDK (com.tencent.mm.sdk) for this project.
 * As the WeChat app would, sendReq answers at the app's <package>.wxapi.WXEntryActivity: it
 * starts that activity with the response in the extras below (a fresh auth code for SendAuth,
 * errCode 0 for SendMessageToWX), and handleIntent reads them back into a BaseResp for onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

	/** int: COMMAND_SEND_AUTH or COMMAND_SEND_MESSAGE. */
	public static final String EXTRA_COMMAND = "wx_command";
	public static final int COMMAND_SEND_AUTH = 1;
	public static final int COMMAND_SEND_MESSAGE = 2;
	/** int: BaseResp.errCode, 0 (ErrCode.ERR_OK) here. */
	public static final String EXTRA_ERR_CODE = "wx_err_code";
	/** String: the request's transaction. */
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	/** String: SendAuth.Resp.code, a fresh one for each request. */
	public static final String EXTRA_AUTH_CODE = "wx_auth_code";
	/** String: SendAuth.Resp.state, the request's state. */
	public static final String EXTRA_AUTH_STATE = "wx_auth_state";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				String pkg = context.getPackageName();
				Intent i = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
				if (!(context instanceof Activity)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				if (req instanceof SendAuth.Req) {
					i.putExtra(EXTRA_COMMAND, COMMAND_SEND_AUTH);
					i.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
					i.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
				} else if (req instanceof SendMessageToWX.Req) {
					i.putExtra(EXTRA_COMMAND, COMMAND_SEND_MESSAGE);
				} else {
					return false;
				}
				i.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				i.putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(i);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp;
				switch (intent.getIntExtra(EXTRA_COMMAND, 0)) {
				case COMMAND_SEND_AUTH:
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
					auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
					resp = auth;
					break;
				case COMMAND_SEND_MESSAGE:
					resp = new SendMessageToWX.Resp();
					break;
				default:
					return false;
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
