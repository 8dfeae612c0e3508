/*
 * Callbacks for SMS sent, failed with a reason, and delivered.
 */
package com.zaltaro.common;

public interface OnMessageResultListener {
	void onSent(); // 信息已发出

	void onFailed(String errorInfo); // 信息发送失败

	void onReceived(); // 信息已送达
}
