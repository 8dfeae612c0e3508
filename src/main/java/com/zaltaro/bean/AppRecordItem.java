/*
 * Holds one record's fields with plain getters and setters, which RecordAdapter reads to draw a
 * row.
 */
package com.zaltaro.bean;

/**
 * One pay record.
 */
public class AppRecordItem {

	private String orderId;
	/**
	 * Kept as text. RecordAdapter parses it as a double for the game-money figure and also shows
	 * it unchanged before 元.
	 */
	private String amount;
	/** The reply's CreateDate. */
	private String createDate;
	/** 3 is success, 1 is failure. */
	private int orderStatus;
	private int openType;
	private String payTypeName;
	/**
	 * The key into the records screen's chargeList, which gives this record's rate.
	 */
	private String payChannel;
	/**
	 * Shown as the state text when the status is neither 3 nor 1.
	 */
	private String remark;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
