/*
 * Holds the result flag, message, return code, destination number and message text of a reply,
 * each set by its own setter; only the result flag has a getter.
 */
package com.zaltaro.bean;

/**
 * Reply to the SMS-up authentication request: where to send what.
 */
public class AppLKAuthenUpMsg {

	private boolean result;
	private String msg;
	private int retCode;
	private String destinationNo;
	private String msgContent;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setDestinationNo(String destinationNo) {
		this.destinationNo = destinationNo;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
}
