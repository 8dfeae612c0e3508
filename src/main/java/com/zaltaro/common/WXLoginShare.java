/*
 * Runs a WeChat login before sharing. start stores the share request, registers with WeChat and
 * sends an authorization request; the code WeChat returns must be passed to httpGetTokenByCode.
 * Its result goes through the UI-thread handler to dealTokenByCode, which stores the token and
 * calls httpGetUserInfo, whose result reaches dealUserInfoByToken; that appends the user's
 * unionid, nickname and avatar URL to the link and opens the ShareFunction share for the chosen
 * WeChat platform. A failing step reports to the listener through fail, and clear drops the static
 * instance so the next getInstance builds a new one.
 */
package com.zaltaro.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaltaro.bean.AppWXTokenByCode;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class WXLoginShare {
	private static final String TAG = "WXLoginShare";
	private static WXLoginShare instance = null;
	private static final int GET_TOKEN_BY_CODE = 1;
	private static final int GET_USER_INFO_BY_TOKEN = 2;
	private Handler handler;
	private String AppId;
	private String AppSecret;
	private IWXAPI api;
	private Activity context;
	/**
	 * Filled by dealTokenByCode; httpGetUserInfo then sends access_token and openid.
	 */
	private String access_token;
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String unionid;
	/**
	 * assembleUrl appends the user parameters to this link with '&'.
	 */
	private String urlAndUserId;
	private ShareFunction.ShareResultListener listener;
	private String shareType;
	private String title;
	private String desc;
	private String picPath;

	private boolean isSharing = false; // 标志是否在分享过程中

	private String headimgurl;
	private String nickname;

	/**
	 * AppId and AppSecret come from the ShareSDK.xml asset and are null if reading fails. The
	 * handler is created inside runOnUiThread so it binds to the main looper; when the constructor
	 * runs off the UI thread, handler stays null until that runnable has run.
	 */
	public WXLoginShare(Activity context) {
		this.context = context;
		AppId = ShareFunction.getWXAppId(context.getApplicationContext());
		AppSecret = getWXAppSecret(context.getApplicationContext());

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case GET_TOKEN_BY_CODE:
							dealTokenByCode(msg.obj);
							break;
						case GET_USER_INFO_BY_TOKEN:
							dealUserInfoByToken(msg.obj);
							break;
						}
					}
				};
			}
		});
	}

	/**
	 * Keeps the first caller's activity until clear resets the instance; the check is not
	 * synchronized.
	 */
	public static WXLoginShare getInstance(Activity context) {
		if (instance == null)
			instance = new WXLoginShare(context);
		return instance;
	}

	public void start(String urlAndUserId, String title, String desc,
			String picPath, String shareType, ShareFunction.ShareResultListener listener) {
		this.urlAndUserId = urlAndUserId;
		this.listener = listener;
		this.shareType = shareType;
		this.title = title;
		this.desc = desc;
		this.picPath = picPath;
		isSharing = true;
		regToWX();
		WXAuth();
	}

	private void regToWX() {
		api = WXAPIFactory.createWXAPI(context, AppId, true);
		api.registerApp(AppId);
	}

	/**
	 * state is a new 16-character random string from Utils.getRandomStr; scope asks for user info,
	 * which httpGetUserInfo later fetches.
	 */
	private void WXAuth() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = Utils.getRandomStr(16);
		api.sendReq(req);
	}

	/**
	 * 到微信服务器获取token
	 * 
	 * @param code
	 */
	public void httpGetTokenByCode(String code) {
		// Built only for the log line; the request itself goes through ApiSdk with AppId,
		// AppSecret and the code.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token" + //
				"?appid=" + AppId + //
				"&secret=***" + //
				"&code=" + code + //
				"&grant_type=authorization_code";
		Log.i(TAG, url);

		ApiSdk.get().startWXGetTokenByCode(AppId, AppSecret, code, "authorization_code", new ApiRequestListener() {

			@Override
			public void onSuccess(Object attachment) {
				// Posting to the handler makes dealTokenByCode run on the main thread, whichever
				// thread ApiSdk calls back on.
				Message msg = new Message();
				msg.what = GET_TOKEN_BY_CODE;
				msg.obj = attachment;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int status) {
				Log.i(TAG, "getTokenByCode.onError");
				fail(status);
			}
		});
	}

	/**
	 * 到微信服务器获取用户信息
	 */
	public void httpGetUserInfo() {
		ApiSdk.get().startWXGetUserInfo(access_token, openid, new ApiRequestListener() {

			@Override
			public void onSuccess(Object attachment) {
				Message msg = new Message();
				msg.what = GET_USER_INFO_BY_TOKEN;
				msg.obj = attachment;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int status) {
				Log.i(TAG, "getUserInfo.onError");
				fail(status);
			}

		});
	}

	/**
	 * 
	 * @param str
	 *            要分享的内容
	 */
	private void shareToWX(String str) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = str;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = str;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(str);
		req.message = msg;

		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * URL-encodes nickname and avatar URL in place before appending, so it is meant to run once
	 * per user info; nickname "a b" becomes "a+b".
	 */
	private String assembleUrl() {
		try {
			nickname = URLEncoder.encode(nickname, "UTF-8");
			headimgurl = URLEncoder.encode(headimgurl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return urlAndUserId + "&unionid=" + unionid + //
				"&nickname=" + nickname + //
				"&headimageurl=" + headimgurl;
	}

	/**
	 * Appends a random UUID to the given prefix so each transaction id differs.
	 */
	private String buildTransaction(final String type) {
		return type + UUID.randomUUID().toString();
	}

	/**
	 * Same asset lookup as ShareFunction.getWXAppId but without caching; returns null on any
	 * exception.
	 */
	public static String getWXAppSecret(Context context) {
		String appSecret = null;
		try {
			InputStream is = context.getAssets().open("ShareSDK.xml");
			Map<String, String> wechat = AppXMLParser.getData(is).get("Wechat");
			is.close();
			appSecret = wechat.get("AppSecret");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appSecret;
	}

	/**
	 * 处理微信用户信息，然后按分享类型发起分享
	 * 
	 * @param obj
	 */
	private void dealUserInfoByToken(Object obj) {
		AppWXUserInfo userInfo = (AppWXUserInfo) obj;
		if (userInfo.isSuccess) {
			Log.i(TAG, "dealTokenByCode.isSuccess");
			Log.i(TAG, "headimgurl:" + userInfo.headimgurl);
			Log.i(TAG, "nickname:" + userInfo.nickname);
			Log.i(TAG, "unionid:" + userInfo.unionid);

			headimgurl = userInfo.headimgurl;
			nickname = userInfo.nickname;
			unionid = userInfo.unionid;
			// "session" shares title and desc, "timeline" passes desc as both title and text; any
			// other shareType shares nothing, yet the instance is still cleared.
			if ("session".equals(shareType)) {
				Log.i("ShareFunction", "session");
				ShareFunction.share(context, title, desc, picPath, 0,
						assembleUrl(), Wechat.NAME, listener);
			} else if ("timeline".equals(shareType)) {
				Log.i("ShareFunction", "timeline");
				ShareFunction.share(context, desc, desc, picPath, 0, assembleUrl(),
						WechatMoments.NAME, listener);
			} else {
				Log.i("ShareFunction", "shareType_else");
			}
			clear();
		} else {
			Log.i(TAG, "dealTokenByCode:" + userInfo.errmsg);
			fail(userInfo.errmsg);
		}
	}

	/**
	 * 处理token请求结果，然后请求用户信息
	 * 
	 * @param obj
	 */
	private void dealTokenByCode(Object obj) {
		AppWXTokenByCode token = (AppWXTokenByCode) obj;
		if (token.isSuccess) {
			Log.i(TAG, "dealTokenByCode.isSuccess");
			access_token = token.access_token;
			expires_in = token.expires_in;
			refresh_token = token.refresh_token;
			openid = token.openid;
			scope = token.scope;
			unionid = token.unionid;
			Log.i(TAG, "openid=" + openid);

			httpGetUserInfo();
		} else {
			Log.i(TAG, "dealTokenByCode:" + token.errmsg);
			fail(token.errmsg);
		}
	}

	private void callback() {

	}

	public boolean isSharing() {
		return isSharing;
	}

	public void setIsSharing(boolean b) {
		isSharing = b;
	}

	/** Tells the listener that the share failed, under the platform of its type, and ends it. */
	private void fail(Object why) {
		// Chooses the platform name as ShareFunction.WechatTimelineShare does: Moments for
		// "timeline", the friends platform otherwise.
		listener.onError("timeline".equals(shareType) ? WechatMoments.NAME : Wechat.NAME, "分享失败:" + why);
		clear();
	}

	/**
	 * Only drops the singleton reference; this object's fields, including isSharing, keep their
	 * values.
	 */
	public void clear() {
		instance = null;
	}

}
