/*
 * Holds the switch reply as a boolean result, a msg text and the server's numeric retCode, each
 * filled through its setter.
 */
package com.zaltaro.bean;

/**
 * Whether registering by user name is switched on.
 */
public class AppRegisterUserSwitch {

	private boolean result;
	private String msg;
	private int retCode;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
}
