/*
 * Holds the WeChat login reply: a boolean result, msg and a numeric retCode, then isBind, the
 * accessToken and openId, the needPwd flag and the account name. The flags isBind and needPwd are
 * ints rather than booleans, so callers compare them with numbers.
 */
package com.zaltaro.bean;

/**
 * Reply to logging in with a WeChat account.
 */
public class AppWXLoginResp {

	private boolean result;
	private String msg;
	private int retCode;
	private int isBind;
	private String accessToken;
	private String openId;
	/** 1 when the account still needs a password. */
	private int needPwd;
	private String account;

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

	public void setIsBind(int isBind) {
		this.isBind = isBind;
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

	/**
	 * Returns the raw int; by the field's note 1 means a password is still needed, so test it with
	 * == 1.
	 */
	public int getNeedPwd() {
		return needPwd;
	}

	public void setNeedPwd(int needPwd) {
		this.needPwd = needPwd;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
