/*
 * Holds the web pay order reply: a boolean result, msg, the orderId and payUrl, the address of the
 * page to open.
 */
package com.zaltaro.bean;

/**
 * Web pay order reply: the page to open.
 */
public class AppWeb {

	private boolean result;
	private String msg;
	private String orderId;
	/** The reply's PayUrl. */
	private String payUrl;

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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Null until setPayUrl runs, so a caller must check it before opening the page.
	 */
	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
}
