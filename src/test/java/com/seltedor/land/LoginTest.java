/*
 * Exercises each login path end to end. The game calls Game.lkLogin or AppSdk.AppLoginInterface,
 * and the test drives the screen that opens by typing, clicking or picking from the saved-account
 * drop-down. It then waits for that screen to finish, hands its result back to the game activity,
 * and reads the JSON that reached the script under lkLoginRes. The inherited backend server holds
 * the users, so tests seed it and afterwards check what it recorded. Saved accounts live in
 * Seference and carry over between logins within a test, which the auto-login, drop-down and
 * guest-reuse cases depend on.
 */
package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.BindAccountActivity;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.activity.NicknameActivity;
import com.zaltaro.activity.WXSendPwdActivity;
import com.zaltaro.activity.WeChatLoginActivity;
import com.zaltaro.bean.AppLogin;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.common.Utils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/** The login jobs, from the game's call to the result that reaches the game script, then the rules they rest on. */
public class LoginTest extends GameRun {

	/**
	 * Views are looked up by resource name through getIdentifier; an unknown name gives 0 and so a
	 * null view.
	 */
	private int id(String name) {
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}

	private String text(Activity a, String view) {
		return ((TextView) a.findViewById(id(view))).getText().toString();
	}

	private void type(Activity a, String field, String text) {
		((EditText) a.findViewById(id(field))).setText(text);
	}

	/**
	 * Clearing the bridge log first makes result read this login's answer, not an earlier one.
	 * isChangeAccount 1 opens the form for switching instead of signing in the remembered account,
	 * and autoTry 1 turns on the guest-play countdown.
	 */
	private LoginActivity lkLogin(int isChangeAccount, int autoTry) {
		Cocos2dxLuaJavaBridge.calls.clear();
		Game.lkLogin(0, "", isChangeAccount, "", autoTry);
		return next(game, LoginActivity.class);
	}

	/**
	 * The login_type parameter picks the screen: "WX" opens LoginActivity and goes straight to
	 * WeChat, while "WX_only" opens WeChatLoginActivity.
	 */
	private <T extends Activity> T appLogin(String loginType, Class<T> screen) {
		Cocos2dxLuaJavaBridge.calls.clear();
		AppLogin login = new AppLogin();
		login.addParam("login_type", loginType);
		AppSdk.AppLoginInterface(game, login);
		return next(game, screen);
	}

	/**
	 * Both helpers poll, because in the tests that use them, finishing a screen or starting the
	 * next one happens after asynchronous backend calls.
	 */
	private static void waitFinished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static void waitStarted(final Activity from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivityForResult() != null;
			}
		});
	}

	/** Waits for the screen that from starts for a result, and checks which one and under which code. */
	private static void startedForResult(Activity from, Class<?> type, int requestCode) throws Exception {
		waitStarted(from);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
	}

	/** Waits for the login screen to finish and hands its result to the game: what the game script got. */
	private JSONObject result(Activity login) throws Exception {
		// handBack passes the finished screen's result to the game, after which the script's
		// lkLoginRes holds the JSON.
		waitFinished(login);
		handBack(login, game);
		return new JSONObject(lua("lkLoginRes"));
	}

	private LoginActivity submit(String user, String pwd) {
		LoginActivity login = lkLogin(0, 0);
		type(login, "user", user);
		type(login, "pwd", pwd);
		login.findViewById(id("btn_login")).performClick();
		return login;
	}

	/**
	 * The popup is taken from the application's latest popup window and awaited, since it opens
	 * only after the click is handled.
	 */
	private ListView dropDown(LoginActivity login) throws Exception {
		login.findViewById(id("downBtn")).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return p != null && p.isShowing();
			}
		});
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id("poplist"));
	}

	@Test
	public void accountLoginGivesTheGameTheUser() throws Exception {
		// A user with a nickname skips the nickname screen. The result comes straight back with
		// uid set to the server's openId and userType 0 for an account login.
		BackendServer.User u = server.addUser("player1", SecurityUtils.getMD5Str("secret1"), "0");
		u.nickname = "Nick";
		JSONObject r = result(submit("player1", "secret1"));
		assertEquals("success", r.getString("result"));
		assertEquals(u.openId, r.getString("uid"));
		assertEquals("player1", r.getString("userName"));
		assertEquals("0", r.getString("userType"));
		assertTrue(r.getString("token").length() > 0);
	}

	@Test
	public void accountWithoutNicknameOpensTheNicknameScreenFirst() throws Exception {
		// With no nickname, a correct login first starts NicknameActivity for a result and keeps
		// the login screen open.
		server.addUser("player1", SecurityUtils.getMD5Str("secret1"), "0");
		LoginActivity login = submit("player1", "secret1");
		startedForResult(login, NicknameActivity.class, AppSdk.NICKNAME_CODE);
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginFormErrorsKeepTheForm() throws Exception {
		server.addUser("player1", SecurityUtils.getMD5Str("secret1"), "0");
		// An empty password shows as an error on the password field. A wrong one comes back as a
		// toast, and in both cases the form stays visible.
		LoginActivity login = submit("player1", "");
		assertEquals("请输入密码", String.valueOf(((EditText) login.findViewById(id("pwd"))).getError()));

		type(login, "pwd", "wrong12");
		login.findViewById(id("btn_login")).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(id("login_layout")).getVisibility());
	}

	@Test
	public void aSecondProgressDialogTakesThePlaceOfTheFirst() throws Exception {
		LoginActivity login = lkLogin(0, 0);
		// The second showProgress replaces the first dialog, so one disProgress call must leave
		// neither dialog showing.
		login.showProgress("登录中...", false, null);
		Dialog first = ShadowDialog.getLatestDialog();
		login.showProgress("连接中...", false, null);
		login.disProgress();
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rememberedAccountLogsInByItselfUnlessSwitching() throws Exception {
		server.addUser("player1", SecurityUtils.getMD5Str("secret1"), "0").nickname = "One";
		// Two accounts are saved in order: the account login first, then a QQ login made from the
		// switching form.
		result(submit("player1", "secret1"));
		LoginActivity qq = lkLogin(1, 0);
		qq.findViewById(id("qq_login")).performClick();
		String qqName = result(qq).getString("userName");

		// Without switching, the last saved account (QQ) signs in by itself, with no click.
		JSONObject r = result(lkLogin(0, 0));
		assertEquals("success", r.getString("result"));
		assertEquals(qqName, r.getString("userName"));

		// In switching mode nothing signs in by itself. The form shows the latest account and the
		// drop-down lists both accounts, with the form's account first, so row 1 is player1.
		LoginActivity login = lkLogin(1, 0);
		shadowOf(login.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertEquals(qqName, text(login, "user"));
		ListView list = dropDown(login);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("player1", text(login, "user"));
		// Deleting the row the form shows puts the other account on the form, and that one logs in.
		list = dropDown(login);
		list.getAdapter().getView(1, null, list).findViewById(id("delete")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(qqName, text(login, "user"));
		// The deletion reaches the saved list as well, leaving only the QQ account.
		assertEquals(1, new Seference(game).getContentList().size());

		// The remaining QQ account logs in from the form and stays the first saved entry.
		login.findViewById(id("btn_login")).performClick();
		r = result(login);
		assertEquals(qqName, r.getString("userName"));
		assertEquals("2", r.getString("userType"));
		assertEquals(qqName, new Seference(game).getContentList().get(0).get("account"));
	}

	@Test
	public void guestPlayLogsInAsGuestAndTheNextLoginOffersBinding() throws Exception {
		// With nothing saved, the login button offers guest play. The guest's userType is 1 both
		// in the result and on the server.
		LoginActivity login = lkLogin(0, 0);
		assertEquals("立即试玩", text(login, "btn_login"));
		login.findViewById(id("btn_login")).performClick();
		JSONObject r = result(login);
		assertEquals("success", r.getString("result"));
		assertEquals("1", r.getString("userType"));
		assertEquals("1", server.users.get(r.getString("userName")).userType);

		// A saved guest account makes the next plain login start the bind screen for a result.
		startedForResult(lkLogin(0, 0), BindAccountActivity.class, AppSdk.BIND_RESULT_CODE);
	}

	@Test
	public void qqLoginGivesUserType2AndIsRemembered() throws Exception {
		LoginActivity login = lkLogin(0, 0);
		login.findViewById(id("qq_login")).performClick();
		JSONObject r = result(login);
		assertEquals("success", r.getString("result"));
		assertEquals("2", r.getString("userType"));
		// Third-party users are keyed on the server with a platform prefix. A second login reuses
		// the same user and uid instead of creating another.
		assertTrue(server.users.keySet().iterator().next().startsWith("qq/"));

		JSONObject again = result(lkLogin(0, 0));
		assertEquals("2", again.getString("userType"));
		assertEquals(r.getString("uid"), again.getString("uid"));
		assertEquals(1, server.users.size());
	}

	@Test
	public void rememberedWeiboAccountSignsInThroughWeibo() throws Exception {
		// For a third-party account the second saved field holds the platform name ("sina" here)
		// where an account login keeps its password hash. The remembered account signs in through
		// that platform with userType 3.
		new Seference(game).saveAccount("WeiboUser", "sina", "3");
		JSONObject r = result(lkLogin(0, 0));
		assertEquals("success", r.getString("result"));
		assertEquals("3", r.getString("userType"));
		assertTrue(server.users.keySet().iterator().next().startsWith("sina/"));
	}

	@Test
	public void wechatLoginGivesUserType4() throws Exception {
		LoginActivity login = lkLogin(0, 0);
		login.findViewById(id("wechat_login")).performClick();
		JSONObject r = result(login);
		assertEquals("success", r.getString("result"));
		assertEquals("4", r.getString("userType"));
		// A WeChat login records a unionId on the server's user.
		assertNotNull(server.users.values().iterator().next().unionId);
	}

	@Test
	public void loginTypeWxGoesStraightToWechat() throws Exception {
		JSONObject r = result(appLogin("WX", LoginActivity.class));
		assertEquals("success", r.getString("result"));
		assertEquals("4", r.getString("userType"));
	}

	@Test
	public void wechatOnlyLogin() throws Exception {
		WeChatLoginActivity login = appLogin("WX_only", WeChatLoginActivity.class);
		login.findViewById(id("wechat_login")).performClick();
		JSONObject r = result(login);
		assertEquals("success", r.getString("result"));
		assertEquals("4", r.getString("userType"));
	}

	@Test
	public void wechatOnlyAsksForTheLinkedAccountsPassword() throws Exception {
		// The first WX_only login creates the WeChat user. The server is then made to require that
		// user's password, so the next WX_only login starts WXSendPwdActivity.
		WeChatLoginActivity login = appLogin("WX_only", WeChatLoginActivity.class);
		login.findViewById(id("wechat_login")).performClick();
		result(login);
		BackendServer.User u = server.users.values().iterator().next();
		u.needPwd = true;
		u.password = SecurityUtils.getMD5Str("secret1");

		login = appLogin("WX_only", WeChatLoginActivity.class);
		waitStarted(login);
		WXSendPwdActivity pwd = next(login, WXSendPwdActivity.class);
		// A wrong password shows a toast and keeps the password screen open. The right one
		// finishes it, and its result is handed to the WeChat screen, which then finishes with the
		// linked user's openId as uid.
		type(pwd, "et_password", "wrong12");
		pwd.findViewById(id("btn_confirm")).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(pwd.isFinishing());
		type(pwd, "et_password", "secret1");
		pwd.findViewById(id("btn_confirm")).performClick();
		waitFinished(pwd);
		handBack(pwd, login);
		JSONObject r = result(login);
		assertEquals("success", r.getString("result"));
		assertEquals("4", r.getString("userType"));
		assertEquals(u.openId, r.getString("uid"));
	}

	// The rules the jobs rest on.

	/** As if assets/ShareSDK.xml enabled none of the three login platforms. */
	@SuppressWarnings("unchecked")
	private void thirdLoginOff() throws Exception {
		// Called first so that shareConfig is filled when it is read below. Each inner map is
		// copied before Enable is set to false for QQ, SinaWeibo and Wechat, so the maps already
		// loaded are not altered.
		Utils.isThirdLoginOpen(game, QQ.NAME);
		Field f = Utils.class.getDeclaredField("shareConfig");
		f.setAccessible(true);
		Map<String, Map<String, String>> off = new HashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> e : ((Map<String, Map<String, String>>) f.get(null)).entrySet()) {
			off.put(e.getKey(), new HashMap<String, String>(e.getValue()));
		}
		for (String name : new String[] {QQ.NAME, SinaWeibo.NAME, Wechat.NAME}) {
			off.get(name).put("Enable", "false");
		}
		f.set(null, off);
	}

	/**
	 * Drops the altered table from the static shareConfig so it does not carry over to later
	 * tests.
	 */
	@After
	public void readShareSdkXmlAgain() throws Exception {
		Field f = Utils.class.getDeclaredField("shareConfig");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void savedThirdPartyAccountsAreNotOfferedWhenTheirLoginIsOff() throws Exception {
		thirdLoginOff();
		server.addUser("player1", SecurityUtils.getMD5Str("secret1"), "0").nickname = "One";
		Seference saved = new Seference(game);
		saved.saveAccount("player1", SecurityUtils.getMD5Str("secret1"), "0");
		saved.saveAccount("QQNick", "qq", "2");

		// With third-party login off, auto-login skips the saved QQ account even though it was
		// saved last, and signs in player1.
		assertEquals("player1", result(lkLogin(0, 0)).getString("userName"));

		// The switching form hides the QQ and WeChat buttons, and the drop-down lists only the
		// account-login entry.
		LoginActivity login = lkLogin(1, 0);
		assertEquals(View.GONE, login.findViewById(id("qq_login")).getVisibility());
		assertEquals(View.GONE, login.findViewById(id("wechat_login")).getVisibility());
		ListView list = dropDown(login);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("player1", list.getAdapter().getItem(0));
		login.finish();

		// Once the only usable account is deleted, a plain login does not sign in: the form stays
		// open and empty, offering guest play.
		saved.deleteAccount("player1");
		login = lkLogin(0, 0);
		shadowOf(login.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertEquals("立即试玩", text(login, "btn_login"));
		assertEquals("", text(login, "user"));
	}

	@Test
	public void withoutNetworkTheSavedAccountWaitsOnTheForm() throws Exception {
		new Seference(game).saveAccount("player1", SecurityUtils.getMD5Str("secret1"), "0");
		// With no active network the saved account is not signed in; a toast appears and the form
		// shows the account, waiting.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity login = lkLogin(0, 0);
		shadowOf(login.getMainLooper()).idle();
		assertEquals("网络不可用，请检查", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(id("login_layout")).getVisibility());
		assertEquals("player1", text(login, "user"));
	}

	@Test
	public void backGivesTheGameAFailure() throws Exception {
		LoginActivity login = lkLogin(0, 0);
		// Back on the login screen finishes it with result fail and msg back.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		JSONObject r = result(login);
		assertEquals("fail", r.getString("result"));
		assertEquals("back", r.getString("msg"));
	}

	@Test
	public void guestPlayReusesASavedGuestAccount() throws Exception {
		String pwd = SecurityUtils.getMD5Str("guestpw");
		server.addUser("guest1", pwd, "1");
		server.addUser("player1", SecurityUtils.getMD5Str("secret1"), "0");
		Seference saved = new Seference(game);
		saved.saveAccount("guest1", pwd, "1");
		saved.saveAccount("player1", SecurityUtils.getMD5Str("secret1"), "0");
		// Clearing the user field turns the button into guest play. With a guest account saved,
		// that play reuses guest1, so the server still has only two users, and as a guest it goes
		// on to the bind screen.
		LoginActivity login = lkLogin(1, 0);
		type(login, "user", "");
		assertEquals("立即试玩", text(login, "btn_login"));
		login.findViewById(id("btn_login")).performClick();
		startedForResult(login, BindAccountActivity.class, AppSdk.BIND_RESULT_CODE);
		assertEquals(2, server.users.size());
	}

	@Test
	public void theCountdownStartsGuestPlayWhenAutoTryIsOn() throws Exception {
		// autoTry 1 starts the countdown that ends in guest play; the sleep covers part of it, and
		// result waits for the screen to finish.
		LoginActivity login = lkLogin(0, 1);
		// The countdown ticks once a second from 15.
		Thread.sleep(8000);
		JSONObject r = result(login);
		// The countdown creates a new guest user, which is the only user on the server.
		assertEquals("1", r.getString("userType"));
		assertEquals(1, server.users.size());
	}
}
