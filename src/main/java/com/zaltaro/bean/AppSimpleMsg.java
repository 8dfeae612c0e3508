package com.zaltaro.bean;

/**
 * Reply of the account and pay calls that answer only RetCode and RetMsg.
 */
public class AppSimpleMsg {

	private boolean result;
	private String msg;
	private int retCode;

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

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
}
