package com.seltedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.seltedor.land.FileUtils;
import com.zaltaro.activity.AppSdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the SDK's events to the game script. Each one reaches a Lua global function on the game
 * thread, with a String value.
 */
public class SDKCallback {

	public interface PackageInfoProvider {
		Cocos2dxActivity getMainActivity();
	}

	private static PackageInfoProvider mProvider;

	public static void setPkgInfoProvider(PackageInfoProvider provider) {
		mProvider = provider;
	}

	/**
	 * After a fresh install or an update of the APK, empties the files folder, where the game keeps
	 * the scripts it downloaded, so that the new APK's own scripts run. Returns whether the APK is new.
	 */
	public static boolean checkNewInstallation() {
		Activity activity = mProvider.getMainActivity();
		try {
			long updated = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
			SharedPreferences sp = activity.getSharedPreferences("SDKCallback", Context.MODE_PRIVATE);
			if (sp.getLong("lastUpdateTime", -1) == updated) {
				return false;
			}
			new FileUtils().deleteFileInDir(activity.getFilesDir().getPath());
			sp.edit().putLong("lastUpdateTime", updated).commit();
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Tells the game the screen's orientation: "0" landscape, "1" portrait. */
	public static void reportOrientation() {
		int orientation = mProvider.getMainActivity().getResources().getConfiguration().orientation;
		callLua("reportOrientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? "0" : "1");
	}

	/** Called on the game thread. */
	public static void lkLogoutRes(int result) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("lkLogoutRes", String.valueOf(result));
	}

	/** Passes the result of an SDK screen to the game as a JSON object of the result's extras. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		String name;
		switch (requestCode) {
		case AppSdk.LOGIN_RESULT_CODE:
			name = "lkLoginRes";
			break;
		case AppSdk.PAY_RESULT_CODE:
			name = "lkPayRes";
			break;
		case AppSdk.BIND_RESULT_CODE:
			name = "lkBindAccountRes";
			break;
		case AppSdk.BIND_PHONE_CODE:
			name = "lkBindPhoneRes";
			break;
		case AppSdk.QQ_BIND_CODE:
			name = "lkQQBindRes";
			break;
		default:
			return;
		}
		JSONObject json = new JSONObject();
		Bundle extras = data.getExtras();
		if (extras != null) {
			try {
				for (String key : extras.keySet()) {
					json.put(key, JSONObject.wrap(extras.get(key)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		callLua(name, json.toString());
	}

	/** 0 landscape, 1 portrait; any other value is refused. Called on the game thread. */
	public static boolean _setDeviceOrientation(int orientation) {
		final int requested;
		if (orientation == 0) {
			requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (orientation == 1) {
			requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			return false;
		}
		final Activity activity = mProvider.getMainActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setRequestedOrientation(requested);
			}
		});
		return true;
	}

	static void callLua(final String function, final String value) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
			}
		});
	}
}
