/*
 * A stand-in of ShareSDK's PlatformDb (cn.sharesdk.framework) for this project: a platform's
 * signed-in user, kept in SharedPreferences.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file per platform; writes commit synchronously, and unset keys read as null.
 */
public class PlatformDb {

	private final SharedPreferences sp;

	PlatformDb(String platform) {
		sp = ShareSDK.context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return sp.getString(key, null);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	void clear() {
		sp.edit().clear().commit();
	}

	public String getUserId() {
		return get("userID");
	}

	public String getToken() {
		return get("token");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}

	public String getUserGender() {
		return get("gender");
	}
}
