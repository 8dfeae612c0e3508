/*
 * A stand-in of the carrier SMS billing SDK (com.sfyj.sdkUI) for this project: billing is not
 * rebuilt, so toPay only logs and nothing is paid.
 */
package com.sfyj.sdkUI;

import android.app.Activity;
import android.util.Log;

public class PayUtil {

	private static final PayUtil instance = new PayUtil();

	public static PayUtil getInstance() {
		return instance;
	}

	public void toPay(Activity activity, String amount, String orderId, String subject) {
		Log.i("PayUtil", "not paid: " + orderId + " " + amount + " " + subject);
	}
}
