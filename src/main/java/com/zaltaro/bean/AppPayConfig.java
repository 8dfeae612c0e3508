/*
 * Carries a pay-channel reply: the result flag, its message and the AppPayData list, with plain
 * getters and setters that neither check nor copy the list.
 */
package com.zaltaro.bean;

import java.util.List;

/**
 * Pay channels offered to this game.
 */
public class AppPayConfig {

	private boolean result;
	private String msg;
	private List<AppPayData> appPayDatas;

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

	public List<AppPayData> getAppPayDatas() {
		return appPayDatas;
	}

	public void setAppPayDatas(List<AppPayData> appPayDatas) {
		this.appPayDatas = appPayDatas;
	}
}
