/*
 * Alipay tab of ShopAppPayActivity: it runs the shared ShopPayFragment flow, with payWay returning
 * PAYFLATCODE_ALIPAY.
 */
package com.zaltaro.pay.fragment;

import com.zaltaro.activity.ShopAppPayActivity;

/** ShopAppPayActivity's Alipay tab. */
public class ShopAlipayFragment extends ShopPayFragment {

	@Override
	protected String payWay() {
		return ShopAppPayActivity.PAYFLATCODE_ALIPAY;
	}
}
