/*
 * A stand-in of the XG push SDK (com.tencent.android.tpush) for this project: no push server.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
