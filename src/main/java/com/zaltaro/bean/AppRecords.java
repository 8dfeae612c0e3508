/*
 * Holds the pay-records reply as a boolean result, the reply's msg text and the list of record
 * items; the list stays null until setAppRecordItems is called.
 */
package com.zaltaro.bean;

import java.util.List;

/**
 * Pay records reply.
 */
public class AppRecords {

	private boolean result;
	private String msg;
	private List<AppRecordItem> appRecordItems;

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

	public List<AppRecordItem> getAppRecordItems() {
		return appRecordItems;
	}

	public void setAppRecordItems(List<AppRecordItem> appRecordItems) {
		this.appRecordItems = appRecordItems;
	}
}
