package com.zaltaro.common;

import java.security.MessageDigest;

/**
 * Hashing used for request signing, stored passwords and the device id.
 */
public class SecurityUtils {

	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 lower-case hex digits. A null input is
	 * hashed as the empty string.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present.
			throw new IllegalStateException(e);
		}
	}
}
