/*
 * Drives the login, register and nickname screens under Robolectric through clicks and typed text,
 * against the back-end reached through GameRun's server field, then checks the JSON the game
 * script receives. Small static helpers wrap the Game.lkLogin bridge call, EditText input, field
 * errors and polling waits on toasts, started activities and finishing screens. The register
 * helpers open RegisterActivity from the login screen and find each tab's form by its fragment
 * tag. A flow ends by passing each finished screen back to its parent with handBack, in the order
 * nickname, register, login, game. Only after that is lua("lkLoginRes") parsed for result,
 * userName and uid.
 */
package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.activity.NicknameActivity;
import com.zaltaro.activity.RegisterActivity;
import com.zaltaro.common.SecurityUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Register by phone or by name from the login screen, and the nickname screen that follows them and a login. */
public class RegisterTest extends GameRun {

	/**
	 * Every test in this file starts here: the bridge entry is called with zero and empty
	 * arguments, and the LoginActivity that follows the game activity is taken.
	 */
	static LoginActivity login(Game game) {
		Game.lkLogin(0, "", 0, "", 0);
		return next(game, LoginActivity.class);
	}

	/**
	 * findViewById gives null for an id not under root, which fails here with a
	 * NullPointerException.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void toast(String text) throws Exception {
		// Polls until ShadowToast's latest toast has exactly this text; earlier toasts are not
		// looked at.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void started(Activity from) throws Exception {
		// Peeking leaves the started intent in the shadow's queue, so next can still take it
		// afterwards.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	static void finished(Activity activity) throws Exception {
		// A screen is handed back to its parent only after this returns.
		waitFor(() -> activity.isFinishing());
	}

	static String error(View root, int id) {
		CharSequence error = ((EditText) root.findViewById(id)).getError();
		// The error is the text set with setError, or null when none is shown; converting to
		// String lets tests compare it with a literal.
		return error == null ? null : error.toString();
	}

	private static RegisterActivity register(LoginActivity login) {
		// The register link sits on the login screen; the RegisterActivity it starts is taken from
		// the login activity.
		login.findViewById(R.id.registerUser).performClick();
		return next(login, RegisterActivity.class);
	}

	private static View tab(RegisterActivity register, String fragment) {
		// A tag that was never added gives a null fragment and a NullPointerException here, which
		// is why openAccountTab waits for the name fragment first.
		return register.getSupportFragmentManager().findFragmentByTag(fragment).getView();
	}

	/** Switches the register screen to registering by name, once the back-end has shown that tab. */
	private static void openAccountTab(RegisterActivity register) throws Exception {
		View accountTab = register.findViewById(R.id.btn_register_account);
		// The button shows only when the back-end allows registering by name; with registerSwitch
		// off it goes GONE instead (see theNameTabHides...).
		waitFor(() -> accountTab.getVisibility() == View.VISIBLE);
		accountTab.performClick();
		// The fragment is added after the click, so tab(register, "RegisterByUserFragment") is
		// only safe once this wait ends.
		waitFor(() -> register.getSupportFragmentManager().findFragmentByTag("RegisterByUserFragment") != null);
	}

	/** On the nickname screen parent opened, asks the dice for another suggestion and confirms it; returns it. */
	private static String nickname(Activity parent) throws Exception {
		started(parent);
		NicknameActivity nickname = next(parent, NicknameActivity.class);
		TextView field = (TextView) nickname.findViewById(R.id.et_nickname);
		// The field first fills with a suggestion; keeping it gives a value to compare the dice
		// result against.
		waitFor(() -> field.length() > 0);
		String first = field.getText().toString();
		nickname.findViewById(R.id.ib_dice).performClick();
		// Waiting for a different text proves the confirmed name came from the dice click.
		waitFor(() -> !field.getText().toString().equals(first));
		String name = field.getText().toString();
		nickname.findViewById(R.id.btn_sure).performClick();
		finished(nickname);
		// After the nickname screen finishes, handBack lets parent carry on its register or login
		// flow.
		handBack(nickname, parent);
		return name;
	}

	/**
	 * Phone registration: the code button starts a countdown and is disabled, the back-end's
	 * issued code is typed in, and after the nickname step the game gets a successful login.
	 */
	@Test
	public void registerByPhoneEndsWithLoginAtTheGame() throws Exception {
		LoginActivity login = login(game);
		RegisterActivity register = register(login);
		View tel = tab(register, "RegisterByTelFragment");
		type(tel, R.id.et_phone_number, "13800138000");
		TextView getCode = (TextView) tel.findViewById(R.id.btn_get_verification_code);
		getCode.performClick();
		toast("验证码已发送");
		waitFor(() -> getCode.getText().toString().equals("60秒"));
		assertFalse(getCode.isClickable());
		// server.lastCode reads the code the back-end issued for this number, so no SMS is
		// involved.
		type(tel, R.id.et_verification_code, server.lastCode("13800138000"));
		type(tel, R.id.et_pwd, "abc123");
		tel.findViewById(R.id.btn_register_now).performClick();
		String name = nickname(register);
		// The register screen finishes together with the nickname screen, and the login screen
		// finishes once register is handed back.
		assertTrue(register.isFinishing());
		handBack(register, login);
		assertTrue(login.isFinishing());
		handBack(login, game);
		JSONObject result = new JSONObject(lua("lkLoginRes"));
		assertEquals("success", result.getString("result"));
		assertEquals("13800138000", result.getString("userName"));
		// uid is the account's openId on the back-end, not the phone number.
		assertEquals(server.users.get("13800138000").openId, result.getString("uid"));
		assertEquals(name, server.users.get("13800138000").nickname);
	}

	@Test
	public void registerByNameEndsWithLoginAtTheGameAndATakenNameShowsTheBackEndsMessage() throws Exception {
		// taken01 already exists, so the first attempt below is refused with the back-end's
		// message.
		server.addUser("taken01", SecurityUtils.getMD5Str("abc123"), "0");
		LoginActivity login = login(game);
		RegisterActivity register = register(login);
		openAccountTab(register);
		View user = tab(register, "RegisterByUserFragment");
		type(user, R.id.et_user, "taken01");
		type(user, R.id.et_pwd, "abc123");
		user.findViewById(R.id.btn_register_now).performClick();
		toast("用户名已存在");
		// A refusal starts no nickname screen.
		assertNull(shadowOf(register).peekNextStartedActivity());
		// Only the name changes; the password field still holds abc123.
		type(user, R.id.et_user, "player01");
		user.findViewById(R.id.btn_register_now).performClick();
		String name = nickname(register);
		handBack(register, login);
		handBack(login, game);
		JSONObject result = new JSONObject(lua("lkLoginRes"));
		assertEquals("success", result.getString("result"));
		assertEquals("player01", result.getString("userName"));
		// The back-end stores the password's MD5 hex; case is ignored when comparing the digits.
		assertTrue(server.users.get("player01").password.equalsIgnoreCase(SecurityUtils.getMD5Str("abc123")));
		assertEquals(name, server.users.get("player01").nickname);
	}

	@Test
	public void theNameTabHidesWhenTheBackEndSwitchesRegistrationByNameOff() throws Exception {
		server.data.setProperty("registerSwitch", "off");
		LoginActivity login = login(game);
		RegisterActivity register = register(login);
		View accountTab = register.findViewById(R.id.btn_register_account);
		// A wait, not an immediate assert, because the switch reaches the screen only after it
		// opens.
		waitFor(() -> accountTab.getVisibility() == View.GONE);
	}

	@Test
	public void aLoginWithoutNicknameAsksForOneAndLeavingTheScreenFailsTheLogin() throws Exception {
		// player02 has a password and no nickname yet, so logging in leads to the nickname screen.
		server.addUser("player02", SecurityUtils.getMD5Str("abc123"), "0");
		LoginActivity login = login(game);
		// The login form has no tab view, so its fields are looked up from the window's decor
		// view.
		type(login.getWindow().getDecorView(), R.id.user, "player02");
		type(login.getWindow().getDecorView(), R.id.pwd, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		started(login);
		NicknameActivity left = next(login, NicknameActivity.class);
		// Finishing the nickname screen without confirming counts as leaving it, which fails the
		// login.
		left.finish();
		handBack(left, login);
		assertTrue(login.isFinishing());
		handBack(login, game);
		assertEquals("fail", new JSONObject(lua("lkLoginRes")).getString("result"));

		// The account is kept: the next login goes straight on to the nickname screen.
		Cocos2dxLuaJavaBridge.calls.clear();
		login = login(game);
		String name = nickname(login);
		handBack(login, game);
		JSONObject result = new JSONObject(lua("lkLoginRes"));
		assertEquals("success", result.getString("result"));
		assertEquals("player02", result.getString("userName"));
		assertEquals(name, server.users.get("player02").nickname);
		// The finished login screen logs in no second time.
		settle("Thread-");
		// One login/do per login screen; a third would mean the first, finished screen had logged
		// in again.
		assertEquals(2, Collections.frequency(server.calls, "login/do"));
	}

	@Test
	public void theRegisterScreenKeepsOneFormPerTabWhenItIsRecreated() throws Exception {
		LoginActivity login = login(game);
		RegisterActivity register = register(login);
		openAccountTab(register);
		RegisterActivity again = recreate(register);
		// Idling the main looper runs the pending fragment work before the frame is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Two children means one form per tab, none added twice when the activity is rebuilt.
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.frame)).getChildCount());
		assertTrue(again.findViewById(R.id.btn_register_account).isSelected());
		again.findViewById(R.id.btn_register_phone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Switching tabs hides one form and shows the other; neither is replaced.
		assertEquals(View.VISIBLE, tab(again, "RegisterByTelFragment").getVisibility());
		assertEquals(View.GONE, tab(again, "RegisterByUserFragment").getVisibility());
	}

	@Test
	public void thePhoneTabChecksNumberAndPasswordAndShowsTheBackEndsCodeMessage() throws Exception {
		LoginActivity login = login(game);
		RegisterActivity register = register(login);
		View tel = tab(register, "RegisterByTelFragment");
		// 12800138000 fails the local number check: the field gets an error and no code is asked
		// for, so lastCode stays null below.
		type(tel, R.id.et_phone_number, "12800138000");
		tel.findViewById(R.id.btn_get_verification_code).performClick();
		assertEquals("请输入正确的手机号", error(tel, R.id.et_phone_number));
		type(tel, R.id.et_phone_number, "13800138000");
		type(tel, R.id.et_verification_code, "000000");
		// Five characters fail the length check before any request; abc123, with six, passes.
		type(tel, R.id.et_pwd, "abc12");
		tel.findViewById(R.id.btn_register_now).performClick();
		assertEquals("密码长度需要大于6位", error(tel, R.id.et_pwd));
		type(tel, R.id.et_pwd, "abc123");
		tel.findViewById(R.id.btn_register_now).performClick();
		// 000000 was never issued, so the back-end refuses it, creates no account and no nickname
		// screen starts.
		toast("验证码错误");
		assertNull(server.lastCode("12800138000"));
		assertFalse(server.users.containsKey("13800138000"));
		assertNull(shadowOf(register).peekNextStartedActivity());
	}

	@Test
	public void theGetCodeButtonWorksAgainAfterANetworkError() throws Exception {
		LoginActivity login = login(game);
		RegisterActivity register = register(login);
		View tel = tab(register, "RegisterByTelFragment");
		// Nothing listens on port 1, so the code request fails with the network-error toast.
		AppSdk.AppSetAddress("http://127.0.0.1:1");
		type(tel, R.id.et_phone_number, "13800138000");
		View getCode = tel.findViewById(R.id.btn_get_verification_code);
		getCode.performClick();
		toast("网络好像不太给力");
		// After a failed request the button can be clicked again, with no countdown left running.
		assertTrue(getCode.isClickable());
		AppSdk.AppSetAddress(server.address());
		getCode.performClick();
		toast("验证码已发送");
		// With the address restored, the back-end issues a six-character code.
		assertEquals(6, server.lastCode("13800138000").length());
	}
}
