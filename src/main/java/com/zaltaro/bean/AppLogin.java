/*
 * Collects login parameters in two maps: keys listed in isNormalParam go to params, and all others
 * go to extraParams. The constructor fills that key list and presets Partner.
 */
package com.zaltaro.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 
 * @ClassName: AppLogin
 * @Description: 登录三方账号
 */

public class AppLogin implements Serializable {

	public AppLogin() {
		isNormalParam = new HashMap<String, Boolean>();
		isNormalParam.put("UserName", true);
		isNormalParam.put("Password", true);
		isNormalParam.put("Partner", true);
		isNormalParam.put("Source", true);
		addParam("Partner", "lk");
	}

	private static final long serialVersionUID = 3627312713283387223L;

	// 标准参数名，其余参数放入extraParams
	private static HashMap<String, Boolean> isNormalParam;

	private HashMap<String, String> params = new HashMap<String, String>();

	private HashMap<String, String> extraParams = new HashMap<String, String>();

	public void addParam(String key, String value) {
		// A null key or value is ignored, and a repeated key overwrites the earlier value.
		if (value == null || key == null) {
			return;
		}

		if (isNormalParam.containsKey(key)) {
			params.put(key, value);
		} else {
			extraParams.put(key, value);
		}
	}

	/**
	 * The int is stored as its decimal string, so 5 becomes "5".
	 */
	public void addParam(String key, int value) {
		if (key == null) {
			return;
		}

		if (isNormalParam.containsKey(key)) {
			params.put(key, value + "");
		} else {
			extraParams.put(key, value + "");
		}
	}

	public String getParam(String key) {
		// Looks in params first, then extraParams; a key found in neither yields an empty string.
		return params.containsKey(key) ? params.get(key) : (extraParams
				.containsKey(key) ? extraParams.get(key) : "");
	}

	/**
	 * Returns the map itself, so changes made by callers alter this object.
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getExtraParams() {
		return extraParams;
	}
}
