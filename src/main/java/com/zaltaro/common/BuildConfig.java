package com.zaltaro.common;

/**
 * Logging for the http package. The forms with a debug flag write only when the caller's flag is
 * true.
 */
public class BuildConfig {

	public static final class Log {

		public static void v(String tag, String msg) {
			android.util.Log.v(tag, msg);
		}

		public static void e(String tag, String msg) {
			android.util.Log.e(tag, msg);
		}

		public static void v(boolean debug, String tag, String msg) {
			if (debug) {
				android.util.Log.v(tag, msg);
			}
		}

		public static void e(boolean debug, String tag, String msg) {
			if (debug) {
				android.util.Log.e(tag, msg);
			}
		}
	}
}
