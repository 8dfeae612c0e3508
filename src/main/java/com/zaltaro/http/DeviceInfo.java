package com.zaltaro.http;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with pay requests.
 */
public class DeviceInfo {

	private Context context;

	public DeviceInfo(Context context) {
		// ApiSdk keeps this object, so hold the application context, not an Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The SIM's line number, "" when it is unknown or may not be read.
	 */
	public String getNativePhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}
}
