/*
 * Runs one Alipay payment as a screen. onCreate builds a local order from the AppPay extra and
 * starts the request behind a wait dialog that cannot be cancelled. The reply comes through the
 * handler to onReply, which either opens the pay page or closes the screen, and onActivityResult
 * turns the page's answer into the result. Every path ends in exit. WeiXinPayActivity reuses this
 * flow by overriding startPay and onReply.
 */
package com.zaltaro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zaltaro.bean.AppOrder;
import com.zaltaro.bean.AppPay;
import com.zaltaro.bean.AppWeb;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;

/**
 * AppSdk.AppPayInterface's pay way 1: the AppPay's amount straight through Alipay, with no tabs.
 * It places v1/Pay/AlipayQuickWap, opens its page in AppWebActivity (request 13) and finishes
 * with result code AppSdk.PAY_RESULT_CODE and AppPayActivity.callBack's keys: "success" when the
 * page ends with pay_result "success", otherwise "close".
 */
public class AlipayActivity extends Activity {

	private static final int REQUEST_WEB = 13;
	protected AppPay appPay;
	protected AppOrder order;
	private CustomDialog dialog;

	/**
	 * The handler is built during construction on the main thread, so its messages run only after
	 * onCreate has returned and set dialog; dismissing first keeps the wait dialog from outliving
	 * the reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			onReply(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appPay = getIntent().getParcelableExtra("appPay");
		// The fourth argument is the amount times the AppPay's multiple, e.g. amount "6" with
		// multiple 10 gives 60, and parseLong throws on an amount such as "6.5". A null order
		// makes exit fall back to the AppPay's own fields.
		order = AppOrder.create(Utils.getRandomStr(26), appPay.getAmount(), appPay.getType(),
				Long.parseLong(appPay.getAmount()) * appPay.getMultiple(), appPay.getTag());
		if (order == null) {
			AppConfig.showMyToast(this, "充值过于频繁", Toast.LENGTH_SHORT);
			exit(AppPayActivity.PAY_RESULT_CLOSE);
			return;
		}
		// startPay runs as the constructor argument, so the request is already under way when the
		// dialog is created and shown.
		dialog = new CustomDialog(this, Utils.getResourceIdByName(getPackageName(), "style", "MyDialog"),
				"请稍后", startPay());
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Places the order; the reply reaches onReply. */
	protected ApiAsyncTask startPay() {
		return ApiSdk.get().startPayWithAlipay(this, order.getAmount(), appPay.getSubject(), order.getType(),
				listener(AppConfig.FLAG_ALIPAYWAP));
	}

	protected ApiRequestListener listener(final int what) {
		return new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				AppConfig.requestSuccess(obj, handler, what);
			}

			@Override
			public void onError(int statusCode) {
				AppConfig.requestFail("网络好像不太给力", handler);
			}
		};
	}

	/**
	 * Only a FLAG_ALIPAYWAP reply whose AppWeb result is true opens the page. A false result shows
	 * the AppWeb's message, and any other what is read as a failure text in obj; both close the
	 * screen.
	 */
	protected void onReply(Message msg) {
		if (msg.what == AppConfig.FLAG_ALIPAYWAP && ((AppWeb) msg.obj).isResult()) {
			Intent intent = new Intent(this, AppWebActivity.class);
			intent.putExtra("url", ((AppWeb) msg.obj).getPayUrl());
			// Passing REQUEST_WEB as type makes AppWebActivity return data only for a paid visit,
			// so back or a failed page arrives here with null data.
			intent.putExtra("type", REQUEST_WEB);
			startActivityForResult(intent, REQUEST_WEB);
		} else {
			AppConfig.showToast(this,
					msg.what == AppConfig.FLAG_ALIPAYWAP ? ((AppWeb) msg.obj).getMsg() : (String) msg.obj);
			exit(AppPayActivity.PAY_RESULT_CLOSE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_WEB) {
			exit(data != null && AppPayActivity.PAY_RESULT_SUCCESS.equals(data.getStringExtra("pay_result"))
					? AppPayActivity.PAY_RESULT_SUCCESS : AppPayActivity.PAY_RESULT_CLOSE);
		}
	}

	/** Releases this screen's order and returns the result as AppPayActivity.callBack does. */
	protected void exit(String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		if (order != null) {
			order.release();
			intent.putExtra("tag", order.getTag());
			intent.putExtra("count", order.getCount() + "");
			intent.putExtra("type", order.getType());
			intent.putExtra("orderid", order.getClientOrderId());
			intent.putExtra("amount", order.getAmount());
		} else {
			intent.putExtra("tag", appPay.getTag());
			intent.putExtra("count", appPay.getCount() + "");
			intent.putExtra("type", appPay.getType());
			intent.putExtra("orderid", appPay.getBillNo());
			intent.putExtra("amount", appPay.getAmount());
		}
		setResult(AppSdk.PAY_RESULT_CODE, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// dialog is still null when onCreate returned early for a null order.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
		AppSdk.isShow = true;
		if (AppSdk.icon != null) {
			AppSdk.icon.setVisibility(View.VISIBLE);
		}
	}
}
