/*
 * Mutable holder for one recharge choice, made of a selected tier code, a serial number and a
 * channel product id, each starting as an empty string rather than null.
 */
package com.zaltaro.bean;

/**
 * @ClassName: AppChargeData
 * @Description: 充值产品ID类
 */
public class AppChargeData {

	/** 用户选取的充值档次 */
	private String typeCode = "";
	/** 充值流水号 */
	private String expression1 = "";
	/** 渠道产品ID */
	private String payFlatCode = "";

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getExpression1() {
		return expression1;
	}

	public void setExpression1(String expression1) {
		this.expression1 = expression1;
	}

	public String getPayFlatCode() {
		return payFlatCode;
	}

	public void setPayFlatCode(String payFlatCode) {
		this.payFlatCode = payFlatCode;
	}
}
