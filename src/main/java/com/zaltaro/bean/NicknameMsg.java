/*
 * Carries a nickname reply through plain getters and setters: a success flag that stays false
 * until set, a message and the nickname.
 */
package com.zaltaro.bean;

public class NicknameMsg {

	private boolean Result=false;
	private String RetMsg;
	private String NickName;
	public boolean isResult() {
		return Result;
	}
	public void setResult(boolean result) {
		this.Result = result;
	}
	public String getRetMsg() {
		return RetMsg;
	}
	public void setRetMsg(String retMsg) {
		this.RetMsg = retMsg;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	
	
}
