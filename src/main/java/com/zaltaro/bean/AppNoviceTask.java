/*
 * Holds a task's id, its status, and its current and maximum day counts, set one by one; only
 * status can be read back.
 */
package com.zaltaro.bean;

/**
 * One novice task and its progress.
 */
public class AppNoviceTask {

	private int taskId;
	private int status;
	private int currentDay;
	private int maxDay;

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCurrentDay(int currentDay) {
		this.currentDay = currentDay;
	}

	public void setMaxDay(int maxDay) {
		this.maxDay = maxDay;
	}
}
