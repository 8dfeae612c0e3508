package com.zaltaro.common;

/**
 * Standard Base64 text on one line, as Seference stores it one value a line.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * The inverse of encode; "" gives an empty array.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
