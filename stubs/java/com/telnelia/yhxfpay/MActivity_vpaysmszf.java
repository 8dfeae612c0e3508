/*
 * A stand-in of the carrier SMS billing SDK's pay screen (com.telnelia.yhxfpay) for this
 * project: billing is not rebuilt, so it reports unpaid (101, this phone cannot pay) through
 * pra.prax().callback and finishes.
 */
package com.telnelia.yhxfpay;

import android.app.Activity;
import android.os.Bundle;

public class MActivity_vpaysmszf extends Activity {

	/** The code the caller reads as "this phone cannot pay". */
	private static final int CODE_CANNOT_PAY = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Once per payment: the callback is taken, so a recreated screen reports nothing.
		IPayResultCallback callback = pra.prax().callback;
		pra.prax().callback = null;
		if (callback != null) {
			callback.onPayResult(CODE_CANNOT_PAY, "短信支付不可用", pra.prax().orderId);
		}
		finish();
	}
}
