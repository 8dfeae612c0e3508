/*
 * Holds the reply to setting a WeChat account's password: a boolean result, msg and numeric
 * retCode, plus the accessToken and openId that come back with it, each with a getter and setter.
 */
package com.zaltaro.bean;

/**
 * Reply to setting the password of a WeChat account.
 */
public class AppWXSendPwdResp {

	private boolean result;
	private String msg;
	private int retCode;
	private String accessToken;
	private String openId;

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

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
