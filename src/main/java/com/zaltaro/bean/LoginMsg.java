/*
 * Holds the login or register reply: a boolean result and msg, then uid, which carries the
 * account's OpenID, the access_token and the userType text.
 */
package com.zaltaro.bean;

/**
 * Login or register reply: the account's OpenID, token and user type.
 */
public class LoginMsg {

	private boolean result;
	private String msg;
	private String uid;
	/**
	 * The underscore in the name carries into the accessor names getAccess_token and
	 * setAccess_token.
	 */
	private String access_token;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
