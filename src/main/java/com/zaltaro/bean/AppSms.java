/*
 * Holds the SMS pay order reply as a boolean result, the msg text and the orderId of the order,
 * each with a getter and setter.
 */
package com.zaltaro.bean;

/**
 * SMS pay order reply.
 */
public class AppSms {

	private boolean result;
	private String msg;
	private String orderId;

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
}
