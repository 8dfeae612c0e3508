/*
 * A stand-in of the XG push SDK (com.tencent.android.tpush) for this project: no push server.
 */
package com.tencent.android.tpush;

public class XGLocalMessage {

	private int type = 1;
	private String title, content, date, hour, min;

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** yyyyMMdd */
	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMin(String min) {
		this.min = min;
	}

	@Override
	public String toString() {
		return type + " " + date + " " + hour + ":" + min + " " + title + ": " + content;
	}
}
