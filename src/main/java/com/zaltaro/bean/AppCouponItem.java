/*
 * A recharge coupon built from date strings that carry a millisecond timestamp between '(' and
 * ')'; formatDate extracts that value and renders it for display. The constructor and
 * setActivitiesTypeTreasure keep presentNum in step with activitiesTypeTreasure. toString renders
 * the recharge threshold and reward.
 */
package com.zaltaro.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 充值优惠券
 * 
 */
public class AppCouponItem {

	/**
	 * Numbers stay zero and strings empty; none of these values go through formatDate.
	 */
	public AppCouponItem() {
		startTime = "";
		endTime = "";
		code = "";
		activitiesTypeName = "";

		useDate = "";
	}

	public AppCouponItem(String startTime, String endTime,
			long activitiesTypeTreasure, String code,
			String activitiesTypeName, int num1) {
		this.startTime = formatDate(startTime);
		this.endTime = formatDate(endTime);
		this.activitiesTypeTreasure = activitiesTypeTreasure;
		this.code = code;
		this.activitiesTypeName = activitiesTypeName;
		this.num1 = num1;
		// Integer division: 250000 gives 2, and anything below 100000 gives 0.
		this.presentNum = (int) (activitiesTypeTreasure / 100000);
	}

	/**
	 * 优惠券属于几倍优惠券
	 */
	int presentNum;
	/**
	 * 是否被锁定，不能被用户选中使用
	 */
	boolean locked;

	public long getUseDateTime() {
		return useDateTime;
	}

	public void setUseDateTime(long useDateTime) {
		this.useDateTime = useDateTime;
	}

	public int getPresentNum() {
		return presentNum;
	}

	public void setPresentNum(int presentNum) {
		this.presentNum = presentNum;
	}

	String startTime;
	String endTime;
	long activitiesTypeTreasure;
	String code;
	String activitiesTypeName;
	int num1;
	String useDate;
	long useDateTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = formatDate(startTime);
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = formatDate(endTime);
	}

	public long getActivitiesTypeTreasure() {
		return activitiesTypeTreasure;
	}

	public void setActivitiesTypeTreasure(long activitiesTypeTreasure) {
		this.activitiesTypeTreasure = activitiesTypeTreasure;
		// Recomputed so presentNum follows the new value; a later setPresentNum can still override
		// it.
		this.presentNum = (int) (activitiesTypeTreasure / 100000);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getActivitiesTypeName() {
		return activitiesTypeName;
	}

	public void setActivitiesTypeName(String activitiesTypeName) {
		this.activitiesTypeName = activitiesTypeName;
	}

	public int getNum1() {
		return num1;
	}

	public void setNum1(int num1) {
		this.num1 = num1;
	}

	public String getUseDate() {
		return useDate;
	}

	public void setUseDate(String useDate) {
		this.useDate = formatDate(useDate);
		// useDate keeps the formatted text, while useDateTime keeps the raw timestamp parsed from
		// the argument, without the 8-hour shift.
		useDateTime = Long.parseLong(useDate.substring(
				useDate.indexOf('(') + 1, useDate.indexOf(')')));
	}

	/* 取括号中的毫秒时间戳，减去8小时后格式化 */
	private String formatDate(String datestr) {
		// "x(5000)y" yields 5000. A string without both parentheses makes substring or parseLong
		// throw, and nothing here catches it.
		datestr = datestr.substring(datestr.indexOf('(') + 1,
				datestr.indexOf(')'));
		long millis = Long.parseLong(datestr);
		long shiftedMillis = millis - 60 * 60 * 1000 * 8;
		// A new formatter on each call; month and day are unpadded, and the device's default time
		// zone applies.
		SimpleDateFormat f = new SimpleDateFormat("yyyy.M.d HH:mm");
		return f.format(new Date(shiftedMillis));
	}

	@Override
	public String toString() {
		// Divides by 10000, not the 100000 used for presentNum, so a value of 250000 prints as 25.
		return "充值满" + this.num1 + "元送"
				+ this.activitiesTypeTreasure / 10000 + "万金币";
	}

}
