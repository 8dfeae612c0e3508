package com.telnelia.yhxfpay;

import android.app.Activity;

/**
 * SDK API 接口类...
 */
public class SDKAPI {

	/***
	 * 
	 * 启动支付方式...
	 * 
	 * @param activity
	 *            宿主activity
	 * @param orderId
	 *            用于保存用户支付订单信息
	 * @param appKey
	 *            支付标示key
	 * @param callback
	 *            支付回调
	 */
	public static void startPay(Activity activity, String orderId, String appKey, IPayResultCallback callback) {

		// A null callback, orderId or appKey returns silently and no result is reported.
		if (callback == null || orderId == null || appKey == null)
			return;

		// appKey is passed on as the payCode argument.
		pra.prax().pra(activity, orderId, appKey, callback);
	}

}
