/*
 * Carries a charge-level reply: the result flag, its message and the list of AppChargeData
 * entries, with plain getters and setters and no checks, so dataList may be null.
 */
package com.zaltaro.bean;

import java.util.List;

/**
 * Charge levels offered to this game.
 */
public class AppChargeConfig {

	private boolean result;
	private String msg;
	private List<AppChargeData> dataList;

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

	public List<AppChargeData> getDataList() {
		return dataList;
	}

	public void setDataList(List<AppChargeData> dataList) {
		this.dataList = dataList;
	}
}
