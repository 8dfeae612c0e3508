/*
 * Callback pair reporting whether initialization succeeded, with a tip message.
 */
package com.zaltaro.common;

public interface AppInitListener {
	void Success(String tip);
	void Fail(String tip);
}
