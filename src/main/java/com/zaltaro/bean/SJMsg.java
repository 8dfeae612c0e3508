package com.zaltaro.bean;

/**
 * Reply of the plain-text partner calls.
 */
public class SJMsg {

	private boolean result;
	private String msg;

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
