/*
 * Holds the result flag, message, order id and URL of a reply, each with a plain getter and
 * setter; nothing is checked, so any string field may be null.
 */
package com.zaltaro.bean;

/**
 * Reply to the phone-bill pay code requests.
 */
public class AppHTGetCode {

	private boolean result;
	private String msg;
	private String orderId;
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
