/*
 * Carries a coupons reply: the result flag, its message and the AppCouponItem list, with plain
 * getters and setters; list stays null until set.
 */
package com.zaltaro.bean;

import java.util.List;

/**
 * The player's coupons.
 */
public class AppCoupons {

	private boolean result;
	private String msg;
	private List<AppCouponItem> list;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<AppCouponItem> getList() {
		return list;
	}

	public void setList(List<AppCouponItem> list) {
		this.list = list;
	}
}
