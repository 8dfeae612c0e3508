/*
 * Holds the trial-play reply: a boolean result and msg, then the new trial account's openId,
 * userName, passWord, token and userType, all kept as strings and filled one by one through
 * setters.
 */
package com.zaltaro.bean;

/**
 * Trial-play reply: the trial account the server made.
 */
public class AppTestPlay {

	private boolean result;
	private String msg;
	private String openId;
	private String userName;
	/**
	 * Held as a plain String; this class neither hashes nor masks it.
	 */
	private String passWord;
	private String token;
	/**
	 * Kept as text, not a number, so callers compare it as a string.
	 */
	private String userType;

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

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
