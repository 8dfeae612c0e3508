/*
 * A stand-in of the UnionPay payment plug-in's screen (com.unionpay.uppay) for this project:
 * billing is not rebuilt, so it answers unpaid ("pay_result" = "fail") and finishes.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		data.putExtra("msg", "银联支付不可用");
		setResult(RESULT_OK, data);
		finish();
	}
}
