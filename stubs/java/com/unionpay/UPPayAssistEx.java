/*
 * A stand-in of the UnionPay payment plug-in (com.unionpay) for this project: billing is not
 * rebuilt, and its PayActivity answers unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** The request code the pay screen answers to. */
	private static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent i = new Intent(activity, payActivity);
		i.putExtra("tn", tn);
		i.putExtra("mode", mode);
		activity.startActivityForResult(i, REQUEST_CODE);
		return 0;
	}
}
