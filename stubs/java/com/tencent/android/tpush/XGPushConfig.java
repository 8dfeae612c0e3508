/*
 * A stand-in of the XG push SDK (com.tencent.android.tpush) for this project: no push server.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean enable) {
	}
}
