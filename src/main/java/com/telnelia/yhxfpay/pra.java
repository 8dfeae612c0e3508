/*
 * Keeps one shared instance whose public fields hold the current payment request. Each request
 * overwrites the previous one's fields and then starts MActivity_vpaysmszf.
 */
package com.telnelia.yhxfpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class pra {
	
		private static pra instance;
	
		public IPayManager payManager;
		public Context context;
		public IPayResultCallback callback;
		public Activity activity;
		
		
		public String appKey = "xxxxxxx";
		public int status = -1;
		public int flag = 0;
		public String extra = "";
		public String orderId = "";
		public String payCode = "";

		
		/**
		 * Synchronized so that concurrent first callers still get one instance.
		 */
		public static synchronized pra prax(){
			if (instance == null) {
				instance = new pra();
			}
			return instance;
		}

		/***
		 * 
		 * 启动支付方式...
		 * 
		 * 
		 * @param activity
		 *            宿主activity
		 * @param orderId
		 *            用于保存用户支付订单信息
		 * @param payCode
		 *            支付标示key
		 * @param callback
		 *            支付回调
		 */

		public final void pra(Activity activity, String orderId, String payCode, IPayResultCallback callback) {

			this.callback = callback;
			this.orderId = orderId;
			this.activity = activity;
			this.payCode = payCode;
			
			// A null activity throws here, since SDKAPI.startPay checks only the other arguments.
			Intent intent = new Intent(this.activity
					,MActivity_vpaysmszf.class);
			this.activity.startActivity(intent);		
				
		}
	
}
