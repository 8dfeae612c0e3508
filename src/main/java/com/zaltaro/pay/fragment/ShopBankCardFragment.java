package com.zaltaro.pay.fragment;

import com.zaltaro.activity.ShopAppPayActivity;
import com.zaltaro.bean.AppShopPayResult;

/**
 * ShopAppPayActivity's bank card tab: the order's id goes to the UnionPay plug-in as its TN, and
 * the plug-in answers on request code 10.
 */
public class ShopBankCardFragment extends ShopPayFragment {

	@Override
	protected String payWay() {
		return ShopAppPayActivity.PAYFLATCODE_UNIONPAY;
	}

	@Override
	protected void onOrder(AppShopPayResult result) {
		ShopAppPayActivity.instance.payWithUnionpay(result);
	}
}
