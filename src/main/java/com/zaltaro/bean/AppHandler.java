package com.zaltaro.bean;

/**
 * A pay result handed to the pay screen's handler.
 */
public class AppHandler {

	/** Such as "success". */
	private String result;
	private String msg;
	private Boolean isImage;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Boolean getIsImage() {
		return isImage;
	}

	public void setIsImage(Boolean isImage) {
		this.isImage = isImage;
	}
}
