/*
 * Holds a reply's result flag, message and content text, each set through its own setter.
 */
package com.zaltaro.bean;

/**
 * Find-password reply.
 */
public class AppFindInfo {

	private boolean result;
	private String msg;
	private String content;

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
