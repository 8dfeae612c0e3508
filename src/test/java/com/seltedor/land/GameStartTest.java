/*
 * Checks that the game activity starts with no SDK error dialog and that lkLogin opens
 * LoginActivity for a result under LOGIN_RESULT_CODE.
 */
package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameStartTest extends GameRun {

	@Test
	public void gameStartsAndLoginOpensForResult() throws Exception {
		assertNull("the SDK failed to initialise", ShadowAlertDialog.getLatestAlertDialog());
		// Zero for both the switch flag and the auto-try flag asks for a plain login.
		Game.lkLogin(0, "", 0, "", 0);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(game).peekNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(AppSdk.LOGIN_RESULT_CODE, started.requestCode);
	}
}
