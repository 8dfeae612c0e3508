/*
 * Holds the binding reply as a boolean result, the msg text and bindMobileNo, the phone number
 * bound to the account, each with a getter and setter.
 */
package com.zaltaro.bean;

/**
 * The phone number bound to an account.
 */
public class AppUserBindInfo {

	private boolean result;
	private String msg;
	private String bindMobileNo;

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

	public String getBindMobileNo() {
		return bindMobileNo;
	}

	public void setBindMobileNo(String bindMobileNo) {
		this.bindMobileNo = bindMobileNo;
	}
}
