/*
 * Holds one payment option: its ids, pay type and tool class, and a comma-separated amount string
 * that setSelectMoney also splits into moneyList.
 */
package com.zaltaro.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppPayData {
	private String className;
	private boolean isFixMoney;	//是否为固定金额
	private String payType;// 支付方式
	private String clientFlag;// 辅助标识
	private String payClass;// 支付工具类名

	private String id;

	private String selectMoney;
	private String parentId;
	/**
	 * moneyList starts empty and grows only through setSelectMoney, unless setMoneyList replaces
	 * it.
	 */
	private List<String> moneyList = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClientFlag() {
		return clientFlag;
	}

	public void setClientFlag(String clientFlag) {
		this.clientFlag = clientFlag;
	}

	public boolean isFixMoney() {
		return isFixMoney;
	}

	public void setFixMoney(boolean isFixMoney) {
		this.isFixMoney = isFixMoney;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayClass() {
		return payClass;
	}

	public void setPayClass(String payClass) {
		this.payClass = payClass;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSelectMoney() {
		return selectMoney;
	}

	public void setSelectMoney(String selectMoney) {
		this.selectMoney = selectMoney;
		// For "10, 20 ,50" the list gets "10", "20" and "50". Entries are appended, so a second
		// call keeps the earlier ones too. Null or empty input still stores the raw string but
		// leaves the list as it was.
		if (!TextUtils.isEmpty(selectMoney)) {
			List<String> strList = Arrays.asList(selectMoney.split(","));
			 try {
				for (String str : strList) {
					 moneyList.add(str.trim());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	public List<String> getMoneyList() {
		 return moneyList;
	}
	public void setMoneyList(List<String> moneyList) {
		this.moneyList = moneyList;
	}
}
