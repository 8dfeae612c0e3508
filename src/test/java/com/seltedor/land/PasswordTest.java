/*
 * Drives the forgot-password flow from the login screen: each test adds an account to the back
 * end, types into LoginActivity, and clicks through FindPwdActivity and ChangePwdActivity. It then
 * checks what the screens show and what password the back end ends up holding. Screens are chained
 * with next, which takes the screen a given activity started, and handBack, which returns a
 * finished screen to the one below it, so a screen must be finished before it is handed back.
 * Views and codes that appear only after the back end answers are polled for with waitFor before
 * they are read.
 */
package com.seltedor.land;

import static com.seltedor.land.RegisterTest.error;
import static com.seltedor.land.RegisterTest.finished;
import static com.seltedor.land.RegisterTest.login;
import static com.seltedor.land.RegisterTest.toast;
import static com.seltedor.land.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zaltaro.activity.ChangePwdActivity;
import com.zaltaro.activity.FindPwdActivity;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.common.SecurityUtils;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.BackendServer;

/** "Forgot password" from the login screen: the bound phone gets a code, and the new password logs in. */
public class PasswordTest extends GameRun {

	/**
	 * Adds the one account all three tests use, with an MD5-hashed starting password; a null phone
	 * makes the account unbound, which the second test relies on.
	 */
	private BackendServer.User player(String phone) {
		BackendServer.User user = server.addUser("player01", SecurityUtils.getMD5Str("abc123"), "0");
		user.nickname = "小熊";
		user.phone = phone;
		return user;
	}

	/**
	 * The account typed here decides what the find screen shows: the bound phone, the not-bound
	 * page, or closing at once for an unknown account.
	 */
	private FindPwdActivity forgot(LoginActivity login, String account) {
		type(login.getWindow().getDecorView(), R.id.user, account);
		login.findViewById(R.id.forgetPwd).performClick();
		return next(login, FindPwdActivity.class);
	}

	@Test
	public void aBoundAccountGetsACodeAndTheNewPasswordLogsIn() throws Exception {
		BackendServer.User user = player("13800138000");
		LoginActivity login = login(game);
		FindPwdActivity find = forgot(login, "player01");
		// The phone line exists only once the account lookup has answered.
		waitFor(() -> find.findViewById(R.id.tv_phone_number) != null);
		// The mask keeps the first two and last three of the eleven digits, with seven stars
		// between: 2 + 7 + 3 = 12 characters after the label.
		assertEquals("账号绑定手机：13*******000", ((TextView) find.findViewById(R.id.tv_phone_number)).getText().toString());
		find.findViewById(R.id.btn_get_verification_code).performClick();
		// The code is read from the server rather than from an SMS, so the test waits until the
		// server has issued one for this phone.
		waitFor(() -> server.lastCode("13800138000") != null);
		View page = find.getWindow().getDecorView();
		type(page, R.id.et_verification_code, server.lastCode("13800138000"));
		find.findViewById(R.id.btn_sure).performClick();
		// A correct code finishes the find screen and starts the change screen in its place.
		finished(find);
		ChangePwdActivity change = next(find, ChangePwdActivity.class);
		// Robolectric lists a plain start among the starts for result too: drop it before handing back.
		assertEquals(-1, shadowOf(find).getNextStartedActivityForResult().requestCode);
		handBack(find, login);
		View form = change.getWindow().getDecorView();
		type(form, R.id.et_new_password, "xyz789");
		type(form, R.id.et_confirm_new_pwd, "xyz789");
		change.findViewById(R.id.btn_sure).performClick();
		finished(change);
		// The back end stores the MD5 hex of the new password; the comparison ignores case, so the
		// case of the hex letters does not matter.
		assertTrue(user.password.equalsIgnoreCase(SecurityUtils.getMD5Str("xyz789")));

		// Only the password is typed: the user field still holds the account entered before the
		// forgot link was clicked.
		type(login.getWindow().getDecorView(), R.id.pwd, "xyz789");
		login.findViewById(R.id.btn_login).performClick();
		finished(login);
		// Once the login screen is handed back to the game, lua can read the login result the game
		// script received.
		handBack(login, game);
		JSONObject result = new JSONObject(lua("lkLoginRes"));
		assertEquals("success", result.getString("result"));
		assertEquals("player01", result.getString("userName"));
	}

	@Test
	public void anUnboundAccountKeepsTheNotBoundPageAndAWrongCodeOrPasswordIsRefused() throws Exception {
		BackendServer.User user = player(null);
		LoginActivity login = login(game);
		FindPwdActivity find = forgot(login, "player01");
		// The dialog going away marks the lookup's answer; with no phone, the page shows the
		// acknowledge button instead of a phone line.
		waitFor(() -> find.dialog != null && !find.dialog.isShowing());
		assertTrue(find.findViewById(R.id.btn_I_know).isShown());
		find.findViewById(R.id.btn_I_know).performClick();
		assertTrue(find.isFinishing());
		// The not-bound page finishes on that button and goes back to the login screen, which the
		// second visit below reuses.
		handBack(find, login);

		// Binding the phone on the server only between the two visits shows that the lookup runs
		// again on each visit.
		user.phone = "13800138000";
		FindPwdActivity bound = forgot(login, "player01");
		waitFor(() -> bound.findViewById(R.id.tv_phone_number) != null);
		View page = bound.getWindow().getDecorView();
		// Confirming with an empty code is refused on the screen itself, before any code has been
		// asked for.
		bound.findViewById(R.id.btn_sure).performClick();
		assertEquals("不能为空", error(page, R.id.et_verification_code));
		bound.findViewById(R.id.btn_get_verification_code).performClick();
		waitFor(() -> server.lastCode("13800138000") != null);
		// A code the server did not issue is refused with a toast, and the screen stays open for
		// another try.
		type(page, R.id.et_verification_code, "000000");
		bound.findViewById(R.id.btn_sure).performClick();
		toast("验证码错误");
		assertFalse(bound.isFinishing());
		type(page, R.id.et_verification_code, server.lastCode("13800138000"));
		bound.findViewById(R.id.btn_sure).performClick();
		finished(bound);
		ChangePwdActivity change = next(bound, ChangePwdActivity.class);
		View form = change.getWindow().getDecorView();
		type(form, R.id.et_new_password, "xyz789");
		// The two entries differ in their last digit, so the confirm field gets the mismatch
		// error.
		type(form, R.id.et_confirm_new_pwd, "xyz788");
		change.findViewById(R.id.btn_sure).performClick();
		assertEquals("两次输入不一致", error(form, R.id.et_confirm_new_pwd));
		// The refused form leaves the original password in place on the back end.
		assertTrue(user.password.equalsIgnoreCase(SecurityUtils.getMD5Str("abc123")));
	}

	@Test
	public void anUnknownAccountClosesTheScreenWithTheBackEndsMessage() throws Exception {
		LoginActivity login = login(game);
		FindPwdActivity find = forgot(login, "nobody");
		// With no such account, the find screen closes by itself and toasts the back end's
		// message, and it starts no other screen.
		finished(find);
		toast("账号不存在");
		assertNull(shadowOf(find).peekNextStartedActivity());
	}
}
