package com.zaltaro.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Novice task list reply.
 */
public class AppGetTaskList {

	private boolean result;
	private String msg;
	/** Starts empty, as callers read it also after a failed reply. */
	private List<AppNoviceTask> dataList = new ArrayList<AppNoviceTask>();

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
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
