package com.zaltaro.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's carrier and line number, for the SMS pay screens.
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * "Mobile", "Unicom" or "Telecom" from the SIM operator code, "" when unknown or without SIM.
	 */
	public String getProvidersName() {
		String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
		if (operator == null) {
			return "";
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008")) {
			return "Mobile";
		} else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "Unicom";
		} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "Telecom";
		}
		return "";
	}

	/**
	 * The SIM's own number without the "+86"/"86" prefix, "" when it cannot be read.
	 */
	public String getNativePhoneNumberNo86() {
		String number = null;
		try {
			number = telephonyManager == null ? null : telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (number == null) {
			return "";
		}
		if (number.startsWith("+86")) {
			return number.substring(3);
		} else if (number.startsWith("86") && number.length() == 13) {
			return number.substring(2);
		}
		return number;
	}
}
