/*
 * Carries a task-list reply: the result flag, its message and the AppNoviceTask entries, through
 * plain getters and setters that do no checks or copies.
 */
package com.zaltaro.bean;

import java.util.List;

/**
 * Novice task list reply.
 */
public class AppGetTaskList {

	private boolean result;
	private String msg;
	private List<AppNoviceTask> dataList;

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

	public List<AppNoviceTask> getDataList() {
		return dataList;
	}

	public void setDataList(List<AppNoviceTask> dataList) {
		this.dataList = dataList;
	}
}
