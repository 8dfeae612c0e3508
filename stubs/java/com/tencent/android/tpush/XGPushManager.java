/*
 * A stand-in of the XG push SDK (com.tencent.android.tpush) for this project: no push server.
 * Registration succeeds with this device's token; the account, tags and local messages are kept
 * in the static fields below.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class XGPushManager {

	public static final String token = UUID.randomUUID().toString().replace("-", "");
	public static String account;
	public static final List<String> tags = Collections.synchronizedList(new ArrayList<String>());
	public static final List<XGLocalMessage> localMessages = Collections.synchronizedList(new ArrayList<XGLocalMessage>());

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(token, 0);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		XGPushManager.account = account;
		callback.onSuccess(token, 0);
	}

	public static boolean isEnableService(Context context) {
		return true;
	}

	public static void setTag(Context context, String tag) {
		if (!tags.contains(tag)) {
			tags.add(tag);
		}
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}

	public static long addLocalNotification(Context context, XGLocalMessage msg) {
		localMessages.add(msg);
		return localMessages.size();
	}
}
