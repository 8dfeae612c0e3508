/*
 * Only names the WeChat pay way; the base's default onOrder reports a placed order as unpaid.
 */
package com.zaltaro.pay.fragment;

import com.zaltaro.activity.ShopAppPayActivity;

/** ShopAppPayActivity's WeChat tab. */
public class ShopWechatPayFragment extends ShopPayFragment {

	@Override
	protected String payWay() {
		return ShopAppPayActivity.PAYFLATCODE_WECHAT;
	}
}
