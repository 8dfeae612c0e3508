/*
 * Receives a payment's outcome as a code, data and a message.
 */
package com.telnelia.yhxfpay;

/***
 * 支付回调...
 */
public interface IPayResultCallback {

	public void onPayResult(int code, String data, String message);

}
