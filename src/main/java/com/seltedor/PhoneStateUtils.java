package com.seltedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

/**
 * Registered by Game while it is in front: passes the battery percent ("lkBatteryLevel") and the
 * Wi-Fi signal level, 0 to 4 ("lkWifiLevel"), to the game.
 */
public class PhoneStateUtils extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level >= 0 && scale > 0) {
				SDKCallback.callLua("lkBatteryLevel", String.valueOf(level * 100 / scale));
			}
		} else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
			int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
			SDKCallback.callLua("lkWifiLevel", String.valueOf(WifiManager.calculateSignalLevel(rssi, 5)));
		}
	}
}
