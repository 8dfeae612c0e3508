/*
 * Polls on a Timer thread whether the app's own process is in the foreground, and shows or hides
 * the floating icon held in AppSdk to match. icon() runs on the timer thread and cannot touch
 * views, so it posts ICONVISIBLE or ICONINVISIBLE to handler, which applies the change on the main
 * thread. The handler acts only while AppSdk.icon exists and AppSdk.isShow is true. The timer
 * starts in onCreate and stops in onDestroy.
 */
package com.zaltaro.assitive;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.zaltaro.activity.AppSdk;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppService extends Service {

	/**
	 * Used both as the first delay and as the interval between checks, in milliseconds.
	 */
	private static long iconCheckPeriod = 600;

	private Timer iconTimer;

	private static final int ICONVISIBLE = 52;
	private static final int ICONINVISIBLE = 53;

	/**
	 * Created with the service on the main thread, so messages posted from the timer thread are
	 * handled there, where views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ICONVISIBLE:
				if (AppSdk.icon != null && AppSdk.isShow) {
					AppSdk.icon.setVisibility(View.VISIBLE);
				}
				break;
			case ICONINVISIBLE:
				if (AppSdk.icon != null && AppSdk.isShow) {
					AppSdk.icon.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		};
	};

	private Listen listenTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate the service after killing it; the checks start in onCreate,
		// not here.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		iconTimer = new Timer();

		listenTask = new Listen();

		iconTimer.schedule(listenTask, iconCheckPeriod, iconCheckPeriod);
	}

	@Override
	public void onDestroy() {
		// Stops the polling thread; without this the timer keeps running after the service is
		// destroyed.
		iconTimer.cancel();
		super.onDestroy();
	}

	/* 定时检查icon显示状态 */
	class Listen extends TimerTask {
		@Override
		public void run() {
			icon();
		}
	}

	/* 判断icon是否显示 */
	public void icon() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);

			String packageName = packageInfo.packageName;

			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcessInfos = manager
					.getRunningAppProcesses();

			// Only a process named exactly like the package is considered, and a message is sent
			// on every tick even when visibility has not changed.
			for (RunningAppProcessInfo appProcess : appProcessInfos) {
				if (appProcess.processName.equals(packageName)) {
					if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						handler.sendEmptyMessage(ICONVISIBLE);
					} else {
						handler.sendEmptyMessage(ICONINVISIBLE);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and skips only this tick; later runs are still scheduled.
			e.printStackTrace();
		}
	}

}
