package com.zaltaro.activity;

import android.os.Message;

import com.zaltaro.bean.AppWechatPay;
import com.zaltaro.common.AppConfig;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiSdk;

/**
 * AppSdk.AppPayInterface's pay way 2: the AppPay's amount straight through WeChat, with no tabs.
 * It places v1/Pay/XQT. No WeChat pay client comes with this build, so a placed order stays
 * unpaid: the screen says so and returns "close" with AppPayActivity.callBack's keys.
 */
public class WeiXinPayActivity extends AlipayActivity {

	@Override
	protected ApiAsyncTask startPay() {
		return ApiSdk.get().startPayWithWechat(this, order.getClientOrderId(), order.getAmount(),
				order.getType(), "", listener(AppConfig.FLAG_WECHAT_PAY));
	}

	@Override
	protected void onReply(Message msg) {
		if (msg.what == AppConfig.FLAG_WECHAT_PAY) {
			AppWechatPay pay = (AppWechatPay) msg.obj;
			AppConfig.showToast(this, pay.isResult() ? "订单" + pay.getOrderId() + "未完成支付" : pay.getMsg());
		} else {
			AppConfig.showToast(this, (String) msg.obj);
		}
		exit(AppPayActivity.PAY_RESULT_CLOSE);
	}
}
