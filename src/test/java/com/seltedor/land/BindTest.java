/*
 * Drives the SDK's account screens as a player would, through GameRun's helpers. Each test first
 * plays as a guest, then opens a bind, phone or QQ screen from the login flow or an AppSdk call.
 * It fills that screen's views and follows each screen's result back to the game. Checks read what
 * reached the game script via lua, the accounts Seference saved, and the users, codes and fields
 * the back-end server holds.
 */
package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.AppWebActivity;
import com.zaltaro.activity.BindAccountActivity;
import com.zaltaro.activity.FindPwdActivity;
import com.zaltaro.activity.LoginActivity;
import com.zaltaro.activity.MobileAuthActivity;
import com.zaltaro.activity.QQBindActivity;
import com.zaltaro.common.Seference;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends GameRun {

	/** Plays as a guest (立即试玩) from the login screen; returns the guest's name. */
	private String guest() throws Exception {
		Game.lkLogin(0, "", 0, "", 0);
		LoginActivity login = next(game, LoginActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		// The login answers on a thread of its own, so the test waits for the screen to finish
		// before handing its result back.
		waitFor(login::isFinishing);
		handBack(login, game);
		String name = new JSONObject(lua("lkLoginRes")).getString("userName");
		// Clearing the script calls makes later lua lookups wait for new answers instead of
		// returning this login's.
		Cocos2dxLuaJavaBridge.calls.clear();
		return name;
	}

	/** Fills the bind form once the suggested nickname is in, and sends it. */
	private static void bind(BindAccountActivity bind, String name, String pwd) throws Exception {
		// Fields are set only after the form has received its suggested nickname.
		waitFor(() -> bind.nickname.length() > 0);
		bind.userName.setText(name);
		bind.userPwd.setText(pwd);
		bind.findViewById(R.id.btn_become_formal).performClick();
	}

	@Test
	public void guestLoginOffersBindAndGameGetsTheNormalAccount() throws Exception {
		guest();
		Game.lkLogin(0, "", 0, "", 0);
		LoginActivity login = next(game, LoginActivity.class);
		// With a guest saved, the login screen starts the bind screen by itself, though not at
		// once, so the test waits for it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		BindAccountActivity bind = next(login, BindAccountActivity.class);
		// On a tips screen the first press only leads to the form; bind then fills the form and
		// presses again.
		bind.findViewById(R.id.btn_become_formal).performClick();
		bind(bind, "player02", "secret99");
		waitFor(bind::isFinishing);
		handBack(bind, login);
		waitFor(login::isFinishing);
		handBack(login, game);
		JSONObject res = new JSONObject(lua("lkLoginRes"));
		assertEquals("success", res.getString("result"));
		assertEquals("player02", res.getString("userName"));
		// "0" after binding, where the guest in guestWhoClosesTheTipsStaysAGuest reports "1".
		assertEquals("0", res.getString("userType"));
		// The bound account is first in the saved list.
		assertEquals("player02", new Seference(game).getContentList().get(0).get("account"));
	}

	@Test
	public void gameBindsGuestAndSavedAccountIsReplaced() throws Exception {
		String guest = guest();
		// This call opens the form directly, so no first press is needed.
		AppSdk.AppBindAccountInterface(game);
		BindAccountActivity bind = next(game, BindAccountActivity.class);
		bind(bind, "player03", "secret99");
		waitFor(bind::isFinishing);
		handBack(bind, game);
		JSONObject res = new JSONObject(lua("lkBindAccountRes"));
		assertEquals("success", res.getString("result"));
		assertEquals("player03", res.getString("userName"));
		// The nickname returned is the one the server stored for the new user.
		assertEquals(server.users.get("player03").nickname, res.getString("nickname"));
		String saved = new Seference(game).getContentList().toString();
		// saved doubles as the failure message.
		assertTrue(saved, saved.contains("player03") && !saved.contains(guest));
	}

	@Test
	public void guestWhoClosesTheTipsStaysAGuest() throws Exception {
		String guest = guest();
		Game.lkLogin(0, "", 0, "", 0);
		LoginActivity login = next(game, LoginActivity.class);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		BindAccountActivity bind = next(login, BindAccountActivity.class);
		// Closing the tips hands the guest login back unchanged.
		bind.findViewById(R.id.ib_close).performClick();
		handBack(bind, login);
		handBack(login, game);
		JSONObject res = new JSONObject(lua("lkLoginRes"));
		assertEquals(guest, res.getString("userName"));
		assertEquals("1", res.getString("userType"));
	}

	@Test
	public void bindFormRefusesBadFieldsAndATakenName() throws Exception {
		guest();
		server.addUser("taken01", "x", "0");
		AppSdk.AppBindAccountWithTipsInterface(game);
		BindAccountActivity bind = next(game, BindAccountActivity.class);
		// This tips call does need the first press.
		bind.findViewById(R.id.btn_become_formal).performClick();
		bind(bind, "", "secret99");
		// bind is reused on one screen; its nickname wait is already met, so each round checks the
		// form's own error at once.
		assertEquals("输入账号", bind.userName.getError().toString());
		bind(bind, "abc", "secret99");
		assertEquals("账号长度需要大于4位", bind.userName.getError().toString());
		bind(bind, "player04", "abc12");
		assertEquals("密码长度需要大于6位", bind.userPwd.getError().toString());
		bind(bind, "taken01", "secret99");
		// The server refuses a taken name with a toast, and the screen stays open.
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void gameVerifiesAPhone() throws Exception {
		String guest = guest();
		AppSdk.AppMobileAuthInterface(game);
		MobileAuthActivity auth = next(game, MobileAuthActivity.class);
		((EditText) auth.findViewById(R.id.et_phone_number)).setText("13800138000");
		TextView code = auth.findViewById(R.id.btn_get_verification_code);
		code.performClick();
		// The button's countdown text shows the code request went through.
		waitFor(() -> code.getText().toString().endsWith("秒"));
		((EditText) auth.findViewById(R.id.et_verification_code)).setText(server.lastCode("13800138000"));
		auth.findViewById(R.id.btn_sure).performClick();
		waitFor(auth::isFinishing);
		handBack(auth, game);
		assertEquals("success", new JSONObject(lua("lkBindPhoneRes")).getString("result"));
		// The server now holds the phone for the guest.
		assertEquals("13800138000", server.users.get(guest).phone);
		// The find-password screen now shows the bound phone.
		Game.lkLogin(0, "", 1, "", 0);
		LoginActivity login = next(game, LoginActivity.class);
		login.findViewById(R.id.forgetPwd).performClick();
		FindPwdActivity find = next(login, FindPwdActivity.class);
		waitFor(() -> find.findViewById(R.id.tv_phone_number) != null);
		String shown = ((TextView) find.findViewById(R.id.tv_phone_number)).getText().toString();
		// Only the last three digits show.
		assertTrue(shown, shown.endsWith("*******000"));
	}

	@Test
	public void phoneRulesAndFailures() throws Exception {
		guest();
		AppSdk.AppMobileAuthInterface(game);
		MobileAuthActivity auth = next(game, MobileAuthActivity.class);
		EditText phone = auth.findViewById(R.id.et_phone_number);
		TextView code = auth.findViewById(R.id.btn_get_verification_code);
		// Ten digits are refused on the device: a toast, and no code reaches the server.
		phone.setText("1380013800");
		code.performClick();
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCode("1380013800"));
		// A network error hands the code button back.
		AppSdk.AppSetAddress(server.address() + "/none");
		phone.setText("13800138000");
		code.performClick();
		waitFor(() -> "网络好像不太给力".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(code.isClickable());
		AppSdk.AppSetAddress(server.address());
		((EditText) auth.findViewById(R.id.et_verification_code)).setText("000000");
		auth.findViewById(R.id.btn_sure).performClick();
		waitFor(auth::isFinishing);
		handBack(auth, game);
		JSONObject res = new JSONObject(lua("lkBindPhoneRes"));
		assertEquals("fail", res.getString("result"));
		assertEquals("验证码错误", res.getString("msg"));
	}

	@Test
	public void phoneTipsCanBeTurnedOffAndLeavingCancels() throws Exception {
		guest();
		AppSdk.AppMobileAuthWithTipsInterface(game);
		MobileAuthActivity tips = next(game, MobileAuthActivity.class);
		// Turns the reminder off before leaving; closing then reports cancel.
		tips.findViewById(R.id.ll_remind_again).performClick();
		tips.findViewById(R.id.btn_supplement_now).performClick();
		tips.findViewById(R.id.iv_close).performClick();
		handBack(tips, game);
		assertEquals("cancel", new JSONObject(lua("lkBindPhoneRes")).getString("result"));
		Cocos2dxLuaJavaBridge.calls.clear();
		AppSdk.AppMobileAuthWithTipsInterface(game);
		MobileAuthActivity again = next(game, MobileAuthActivity.class);
		// With the reminder off, the tips screen finishes as it starts and says so in msg.
		assertTrue(again.isFinishing());
		handBack(again, game);
		assertEquals("登录时不再提醒", new JSONObject(lua("lkBindPhoneRes")).getString("msg"));
	}

	@Test
	public void gameBindsAQQMailAndOpensTheMailbox() throws Exception {
		String guest = guest();
		AppSdk.AppQQBindInterface(game);
		QQBindActivity qq = next(game, QQBindActivity.class);
		EditText number = qq.findViewById(R.id.edtQQNumber);
		TextView button = qq.findViewById(R.id.btnConfirm);
		number.setText("12345678");
		button.performClick();
		// The button is enabled again once the answer arrives.
		waitFor(() -> button.isEnabled());
		assertEquals("绑定邮件已发送到12345678@qq.com", ((TextView) qq.findViewById(R.id.tvDescription)).getText().toString());
		assertEquals("12345678", server.users.get(guest).qq);
		// After sending, the same button opens the mailbox page in AppWebActivity.
		button.performClick();
		AppWebActivity web = next(qq, AppWebActivity.class);
		WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.ll_webView)).getChildAt(0);
		assertEquals("https://w.mail.qq.com/cgi-bin/loginpage", shadowOf(page).getLastLoadedUrl());
		// The back key closes the web screen; handing back then reaches the QQ screen and then the
		// game.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handBack(web, qq);
		handBack(qq, game);
		assertEquals("success", new JSONObject(lua("lkQQBindRes")).getString("result"));
	}

	@Test
	public void qqRulesRefusalsAndLeaving() throws Exception {
		guest();
		AppSdk.AppQQBindInterface(game);
		QQBindActivity qq = next(game, QQBindActivity.class);
		EditText number = qq.findViewById(R.id.edtQQNumber);
		TextView button = qq.findViewById(R.id.btnConfirm);
		// A number this short is refused on the device with a field error and no request.
		number.setText("1234");
		button.performClick();
		assertEquals("格式错误", number.getError().toString());
		// Letters pass the device check; the server's refusal shows in the description and the
		// field is enabled again.
		number.setText("qq12345");
		button.performClick();
		waitFor(() -> number.isEnabled());
		assertEquals("QQ号码格式不正确", ((TextView) qq.findViewById(R.id.tvDescription)).getText().toString());
		// A network error hands the field and the button back.
		AppSdk.AppSetAddress(server.address() + "/none");
		number.setText("12345678");
		button.performClick();
		waitFor(() -> number.isEnabled());
		assertTrue(button.isEnabled());
		assertEquals("网络好像不太给力", ((TextView) qq.findViewById(R.id.tvDescription)).getText().toString());
		AppSdk.AppSetAddress(server.address());
		// Leaving with the back key, with no bind having succeeded, reports fail.
		qq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handBack(qq, game);
		assertEquals("fail", new JSONObject(lua("lkQQBindRes")).getString("result"));
	}
}
