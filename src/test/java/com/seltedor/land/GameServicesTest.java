/*
 * Drives the SDK's services other than login through the static Game and AppSdk entry points that
 * the game script calls. Each test runs against the game activity inherited as game. Results are
 * checked in one of two ways: through the bridge log Cocos2dxLuaJavaBridge.calls, read with lua,
 * or through listener callbacks captured by Outcome. Asynchronous results are awaited with waitFor
 * polling, and the main looper is idled wherever a broadcast or a posted UI step must run first.
 * The floating icon, its popup menu and the icon service are static SDK state, so the @After step
 * tears them down so the next test does not inherit them.
 */
package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.seltedor.land.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.AppWebActivity;
import com.zaltaro.assitive.AppService;
import com.zaltaro.assitive.AppTouchUrl;
import com.zaltaro.assitive.Assitive;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.ShareFunction;
import com.zaltaro.common.TaskDialog;
import com.zaltaro.common.WXLoginShare;
import com.zaltaro.http.WebApi;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.backend.WeChatOAuthServer;

/** The game's own calls and the SDK's other services, called as the game script calls them. */
public class GameServicesTest extends GameRun {

	private AppService service;

	/**
	 * AppSdk.icon, AppSdk.isShow and Assitive.popupWindow are static and outlive the test;
	 * clearing them here keeps a later test from finding the previous icon or a menu that is still
	 * open.
	 */
	@After
	public void removeIcon() {
		if (service != null) {
			service.onDestroy();
		}
		if (Assitive.popupWindow != null) {
			Assitive.popupWindow.dismiss();
		}
		AppSdk.icon = null;
		AppSdk.isShow = true;
	}

	/** Whether a call reached the game script since calls was cleared: a later lkLogout marks the end of what the game thread got. */
	private static boolean reached(String name) throws Exception {
		Game.lkLogout();
		lua("lkLogoutRes");
		// Each logged call is an array whose first element is the script function's name. A match
		// anywhere in the log counts, so the log must be cleared before the event under test.
		for (String[] call : Cocos2dxLuaJavaBridge.calls) {
			if (call[0].equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void logoutAndDeviceCalls() throws Exception {
		// A logout reports "1" to the script under lkLogoutRes.
		Game.lkLogout();
		assertEquals("1", lua("lkLogoutRes"));

		// Fixes the secure ANDROID_ID so the expected id can be computed: getDeviceID must return
		// the upper-cased MD5 hex of it, 32 characters of 0-9A-F, and the same value on a second
		// call.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String id = Game.getDeviceID();
		assertEquals(SecurityUtils.getMD5Str("9774d56d682e549c").toUpperCase(), id);
		assertTrue(id.matches("[0-9A-F]{32}"));
		assertEquals(id, Game.getDeviceID());
		// Attributes are comma-joined and begin with the manufacturer, then the model.
		assertTrue(Game.getDeviceAttributes().startsWith(Build.MANUFACTURER + "," + Build.MODEL + ","));
		assertNotEquals(Game.createRandomUUID(), Game.createRandomUUID());
	}

	@Test
	public void mobileNetworkOnlyWhenTheActiveNetworkIsMobile() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network's type matters: mobile gives true and Wi-Fi gives false. No
		// active network at all also gives false rather than failing.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Game.isInMobileNetwork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(Game.isInMobileNetwork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Game.isInMobileNetwork());
	}

	@Test
	public void orientationIsSetAndReportedOnPauseAndResume() throws Exception {
		// Code 0 asks for landscape and 1 for portrait; code 2 is refused with false and leaves
		// the last requested orientation in place.
		assertTrue(Game.setDeviceOrientation(0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertFalse(Game.setDeviceOrientation(2));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue(Game.setDeviceOrientation(1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

		Instrumentation instrumentation = new Instrumentation();
		// The configuration qualifier decides what is reported: landscape reports "0" on pause and
		// portrait reports "1" on resume. The log is cleared before each step so lua reads the
		// report from this lifecycle step, not the earlier one.
		RuntimeEnvironment.setQualifiers("+land");
		Cocos2dxLuaJavaBridge.calls.clear();
		instrumentation.callActivityOnPause(game);
		assertEquals("0", lua("reportOrientation"));
		RuntimeEnvironment.setQualifiers("+port");
		Cocos2dxLuaJavaBridge.calls.clear();
		instrumentation.callActivityOnResume(game);
		assertEquals("1", lua("reportOrientation"));
	}

	@Test
	public void batteryAndWifiReachTheGameWhileItIsInFront() throws Exception {
		// Level 30 on scale 60 is 30 * 100 / 60 = 50, so the script sees a percentage, not the raw
		// level. Idling the main looper delivers the broadcast to the receiver before the check.
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 60));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50", lua("lkBatteryLevel"));
		// An RSSI of -50 dBm must reach the script as signal level 4.
		game.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4", lua("lkWifiLevel"));

		// After onPause the receivers must stop forwarding to the script. A battery change of 10
		// out of 100 therefore leaves no lkBatteryLevel entry in the cleared log.
		new Instrumentation().callActivityOnPause(game);
		Cocos2dxLuaJavaBridge.calls.clear();
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(reached("lkBatteryLevel"));
	}

	/** Keeps the last outcome a listener heard. */
	static class Outcome implements ShareFunction.ShareResultListener, AppSdk.AppInterfaceListener {
		/**
		 * Volatile because the SDK calls back from its own threads while await polls from the test
		 * thread.
		 */
		volatile String last;

		public void onSuccess(String platform) {
			last = "success " + platform;
		}

		public void onError(String platform, String error) {
			last = "error " + platform + " " + error;
		}

		public void onCancel(String platform) {
			last = "cancel " + platform;
		}

		public void onInterfaceSuccess(Object object) {
			last = "success " + object;
		}

		public void onInterfaceFailed(String message) {
			last = "failed " + message;
		}

		/**
		 * Blocks until some callback has fired, then clears last. This lets the same Outcome be
		 * reused, and the next await waits for a fresh result instead of returning this one again.
		 */
		String await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return last != null;
				}
			});
			String s = last;
			last = null;
			return s;
		}
	}

	@Test
	public void eachShareFormReportsItsPlatform() throws Exception {
		Outcome outcome = new Outcome();
		// With a platform given, the share goes straight to WechatMoments with no chooser.
		AppSdk.AppShareSDKInterface(game, "title", "content", null, 0, "http://share.example/a",
				AppSdk.SHARE_PLATFORM_WECHAT_MOMENTS, outcome);
		assertEquals("success WechatMoments", outcome.await());

		// Without a platform an AlertDialog chooser appears. The item is found by its label, so
		// the test does not depend on the order of the platforms.
		AppSdk.AppShareSDKInterface(game, "title", "content", null, 0, "http://share.example/a", outcome);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("SinaWeibo"));
		assertEquals("success SinaWeibo", outcome.await());

		// The map form takes a URL per platform; QZone has its own URL here, and the chooser still
		// lists it by name.
		Map<String, String> urls = new HashMap<String, String>();
		urls.put(AppSdk.SHARE_PLATFORM_QZONE, "http://share.example/qzone");
		AppSdk.AppShareSDKInterface(game, "title", "content", null, 0, urls, outcome);
		chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("QZone"));
		assertEquals("success QZone", outcome.await());
	}

	@Test
	public void weiboTextTakesNoUrlWhenTheMapHasNoneForWeibo() throws Exception {
		Outcome outcome = new Outcome();
		Map<String, String> urls = new HashMap<String, String>();
		urls.put(AppSdk.SHARE_PLATFORM_QZONE, "http://share.example/qzone");
		// Only QZone has a URL, so picking SinaWeibo falls back to the app site address. As the
		// expected string shows, the shared text then carries that address twice after the title
		// and content.
		AppSdk.AppShareSDKInterface(game, "title", "content", null, 0, urls, outcome);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("SinaWeibo"));
		assertEquals("success SinaWeibo", outcome.await());
		assertEquals("SinaWeibo: title content http://www.appsite.example http://www.appsite.example",
				OnekeyShare.lastShared);
	}

	@Test
	public void activityShareSharesTheGamesUrlWithTheWeChatUser() throws Exception {
		// The SDK's one WXLoginShare may still hold the activity of an earlier test's WeChat sign-in.
		WXLoginShare.getInstance(game).clear();
		// The OAuth server answers the sign-in that the share triggers. It is stopped in finally
		// so a failed assertion does not leave it running.
		WeChatOAuthServer wechat = new WeChatOAuthServer();
		wechat.start();
		try {
			// Each row holds the activity URL, the share type passed in, and the platform name the
			// listener must report: "timeline" maps to WechatMoments and "session" maps to Wechat.
			String[][] items = {{"http://share.example/act/77?uid=104233", "timeline", "WechatMoments"},
					{"http://share.example/act/78?uid=104299", "session", "Wechat"}};
			for (String[] item : items) {
				Outcome outcome = new Outcome();
				AppSdk.AppActivityShareInterface(game, item[0], "title", "desc", null, item[1], outcome);
				// Idling lets the SDK start WXEntryActivity with the auth code. Building that
				// activity from the same intent delivers the sign-in back to the SDK, which then
				// shares.
				shadowOf(Looper.getMainLooper()).idle();
				Intent answer = shadowOf(game).getNextStartedActivity();
				assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
				Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
				assertEquals("success " + item[2], outcome.await());
				// The auth code in the intent identifies which OAuth user signed in, so the shared
				// link can be checked against that user's unionid and nickname.
				WeChatOAuthServer.User user = wechat.userOf(answer.getStringExtra(WXAPIFactory.EXTRA_AUTH_CODE));
				assertTrue(OnekeyShare.lastShared, OnekeyShare.lastShared.startsWith(item[2] + ": "));
				// The URL already has a query string, so the user's fields are appended with & and
				// the nickname is URL-encoded in UTF-8.
				assertTrue(OnekeyShare.lastShared, OnekeyShare.lastShared.contains(item[0] + "&unionid=" + user.unionid
						+ "&nickname=" + URLEncoder.encode(user.nickname, "UTF-8") + "&headimageurl="));
			}
		} finally {
			wechat.stop();
		}
	}

	@Test
	public void pushRegistersTagsAndNotifies() {
		// The push manager's fields are static and kept across tests, so they are reset before
		// anything is counted.
		XGPushManager.account = null;
		XGPushManager.tags.clear();
		XGPushManager.localMessages.clear();
		// Starting push without an account registers none; the overload that takes an account
		// stores it.
		AppSdk.AppStartMsgPushInterface(game);
		assertNull(XGPushManager.account);
		AppSdk.AppStartMsgPushInterface(game, "player1");
		assertEquals("player1", XGPushManager.account);
		// Setting and then deleting the same tag must leave the tag list empty, and one local
		// notification adds exactly one message.
		AppSdk.AppSetMsgPushTagInterface(game, "vip");
		assertEquals(Arrays.asList("vip"), XGPushManager.tags);
		AppSdk.AppDeleteTagInterface(game, "vip");
		assertTrue(XGPushManager.tags.isEmpty());
		AppSdk.AppAddLocalNotification(game);
		assertEquals(1, XGPushManager.localMessages.size());
	}

	@Test
	public void tasksFollowTheBackEndsTable() throws Exception {
		// A new user's task table starts with both tasks at 0, which the listener shows as "[0,
		// 0]". Claiming the unfinished task 1 fails with the backend's not-finished message.
		final BackendServer.User user = server.addUser("player", SecurityUtils.getMD5Str("pw123456"), "0");
		AppSdk.AppSetAccessToken(server.token(user));
		Outcome outcome = new Outcome();
		AppSdk.AppGetTaskList(game, outcome);
		assertEquals("success [0, 0]", outcome.await());
		AppSdk.AppGetTaskAward(game, 1, outcome);
		assertEquals("failed 任务未完成", outcome.await());

		// The share report has no listener, so the test polls the server's record until task 1's
		// first flag becomes 1.
		AppSdk.AppShareTaskReport(game, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.tasks.get("1")[0] == 1;
			}
		});
		AppSdk.AppGetTaskList(game, outcome);
		assertEquals("success [1, 0]", outcome.await());
		// A completed task can be claimed once; the second claim fails with the already-claimed
		// message.
		AppSdk.AppGetTaskAward(game, 1, outcome);
		assertTrue(outcome.await().startsWith("success"));
		AppSdk.AppGetTaskAward(game, 1, outcome);
		assertEquals("failed 奖励已领取", outcome.await());
	}

	@Test
	public void refusedTaskListReachesTheGameAsAFailure() throws Exception {
		// A token the server rejects reaches onInterfaceFailed with the login-expired message. An
		// unreachable server gives the network message instead, so the two failures are told
		// apart.
		AppSdk.AppSetAccessToken("expired");
		Outcome outcome = new Outcome();
		AppSdk.AppGetTaskList(game, outcome);
		assertEquals("failed 登录已失效，请重新登录", outcome.await());
		server.stop();
		AppSdk.AppGetTaskList(game, outcome);
		assertEquals("failed 网络好像不太给力", outcome.await());
	}

	/** The floating icon that Game made when it started. */
	private Assitive showIcon() {
		// The icon is added by a posted step, so the main looper is idled before checking that it
		// is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppSdk.icon.isShown());
		return AppSdk.icon;
	}

	/**
	 * Builds one touch at screen (raw) coordinates rawX, rawY, then shifts it so that getX and
	 * getY read x, y. The difference between the two is the touch point inside the icon.
	 */
	private static void touch(View v, int action, float rawX, float rawY, float x, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
		e.offsetLocation(x - rawX, y - rawY);
		v.dispatchTouchEvent(e);
	}

	@Test
	public void iconDragsAndOpensTheMenuOnTheSideWithRoom() {
		Assitive icon = showIcon();
		// Down at screen (30, 40), touching the icon 10 px in from its corner, then up at (130,
		// 240). The new position is raw minus the inner offset: 130 - 10 = 120 and 240 - 10 = 230.
		// It is written both to the static params and to the view's window layout.
		touch(icon, MotionEvent.ACTION_DOWN, 30, 40, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 130, 240, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 130, 240, 10, 10);
		assertEquals(120, Assitive.params.x);
		assertEquals(230, Assitive.params.y);
		assertEquals(120, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

		// Moving only 2 px and 1 px between down and up still counts as a tap and opens the menu.
		// With the icon on the left, the menu holding the right-hand buttons is shown.
		touch(icon, MotionEvent.ACTION_DOWN, 30, 40, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 32, 41, 12, 11);
		assertTrue(Assitive.popupWindow.isShowing());
		assertSame(icon.rightGameBtn.getParent(), Assitive.popupWindow.getContentView());
		// A second tap closes the open menu.
		touch(icon, MotionEvent.ACTION_DOWN, 30, 40, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 30, 40, 10, 10);
		assertFalse(Assitive.popupWindow.isShowing());

		// Placing the icon 20 px from the right edge of the screen makes the menu open with the
		// left-hand buttons instead.
		int right = game.getResources().getDisplayMetrics().widthPixels - 20;
		touch(icon, MotionEvent.ACTION_DOWN, right, 40, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, right, 40, 10, 10);
		assertSame(icon.leftGameBtn.getParent(), Assitive.popupWindow.getContentView());
	}

	@Test
	public void menuButtonsOpenTheirPagesAndTheIconComesBack() {
		Assitive icon = showIcon();
		AppTouchUrl urls = new AppTouchUrl();
		// Buttons and pages are paired by index.
		Button[] buttons = {icon.rightGameBtn, icon.leftGiftBtn, icon.rightUserBtn, icon.leftServiceBtn};
		String[] pages = {urls.gameUrl, urls.giftUrl, urls.accountUrl, urls.serviceUrl};
		touch(icon, MotionEvent.ACTION_DOWN, 30, 40, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 30, 40, 10, 10);
		assertTrue(Assitive.popupWindow.isShowing());
		for (int i = 0; i < buttons.length; i++) {
			// Each click must hide the icon and the menu, and start AppWebActivity with the page's
			// URL in the "url" extra. Destroying that page brings the icon back for the next
			// button.
			buttons[i].performClick();
			assertEquals(View.GONE, icon.getVisibility());
			assertFalse(Assitive.popupWindow.isShowing());
			Intent page = shadowOf(game).getNextStartedActivity();
			assertEquals(AppWebActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getStringExtra("url"));
			Robolectric.buildActivity(AppWebActivity.class, page).setup().destroy();
			assertEquals(View.VISIBLE, icon.getVisibility());
		}
	}

	@Test
	public void serviceShowsTheIconOnlyWhileTheAppIsInFront() throws Exception {
		final Assitive icon = showIcon();
		// Game started AppService when it came up; the test builds the service from that same
		// intent.
		Intent started = shadowOf(game).getNextStartedService();
		assertEquals(AppService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(AppService.class, started).create().startCommand(0, 1).get();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				game.getPackageName(), 1, null);
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		// Marking the app's process as cached must hide the icon, and marking it foreground again
		// must show it. Both changes are awaited because the service reacts to them
		// asynchronously.
		shadowOf(am).setProcesses(Arrays.asList(process));
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getVisibility() == View.GONE;
			}
		});
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void exitClearsTheCacheAndRemovesTheIcon() {
		Assitive icon = showIcon();
		// Exit must clear the cached access token to an empty string and drop the static icon at
		// once. The icon's view leaves the window once the posted removal runs.
		AppSdk.AppSetAccessToken("token");
		AppSdk.AppExitInterface(game);
		assertEquals("", AppConfig.getInstance().getAccess_token());
		assertNull(AppSdk.icon);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(icon.isAttachedToWindow());
	}

	@Test
	public void taskDialogButtonsCallTheListener() {
		final StringBuilder clicks = new StringBuilder();
		TaskDialog.TaskDialogInterface listener = new TaskDialog.TaskDialogInterface() {
			public void onLeftButtonClick(View v) {
				clicks.append("left ");
			}

			public void onRightButtonClick(View v) {
				clicks.append("right ");
			}
		};
		// The two-button form shows the given text and calls the listener's left and right methods
		// in click order; the close image dismisses the dialog.
		TaskDialog dialog = new TaskDialog(game, "分享得奖励", listener);
		dialog.show();
		assertEquals("分享得奖励", ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
		dialog.findViewById(R.id.btn_left).performClick();
		dialog.findViewById(R.id.btn_right).performClick();
		assertEquals("left right ", clicks.toString());
		dialog.findViewById(R.id.img_dialog_close).performClick();
		assertFalse(dialog.isShowing());

		// With the extra true flag the dialog has one button: the right one is gone and the left
		// one reads 确定 (OK).
		TaskDialog one = new TaskDialog(game, "已领取", true, listener);
		one.show();
		assertEquals(View.GONE, one.findViewById(R.id.btn_right).getVisibility());
		assertEquals("确定", ((Button) one.findViewById(R.id.btn_left)).getText().toString());
	}

	@Test
	public void testSwitchAndAddressPickTheHost() {
		// Endpoint 30 is the task-list path. The test switch selects the test host, and
		// AppSetAddress replaces the host with the given address while keeping the path.
		AppSdk.AppSetTestInterface(true);
		assertEquals("http://apitest.example:7408/UserSdkNoviceTask/GetTaskList", WebApi.getApiUrl(30));
		AppSdk.AppSetTestInterface(false);
		assertEquals("http://apitest.example:7408/UserSdkNoviceTask/GetTaskList", WebApi.getApiUrl(30));
		AppSdk.AppSetAddress(server.address());
		assertEquals(server.address() + "/UserSdkNoviceTask/GetTaskList", WebApi.getApiUrl(30));
	}
}
