/*
 * Holds the UnionPay order reply: a boolean result, msg, the orderId and unionTn, the trade number
 * passed to the UnionPay plug-in. Each field starts null or false until its setter runs.
 */
package com.zaltaro.bean;

/**
 * UnionPay order reply: the trade number for the UnionPay plug-in.
 */
public class AppUnionPay {

	private boolean result;
	private String msg;
	private String orderId;
	private String unionTn;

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

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUnionTn() {
		return unionTn;
	}

	public void setUnionTn(String unionTn) {
		this.unionTn = unionTn;
	}
}
