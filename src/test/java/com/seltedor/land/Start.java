package com.seltedor.land;

import android.app.Activity;

import com.zaltaro.activity.AppSdk;
import com.zaltaro.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): Game from the launcher, the game script's first call, a PNG of each screen that shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends GameRun {

	@Test
	public void start() throws Exception {
		System.out.println("back-end stand-in at " + server.address());
		screenshot(game, "1-game", AppSdk.icon);
		Game.lkLogin(0, "", 0, "", 1);
		Activity top = next(game, LoginActivity.class);
		screenshot(top, "2-login");
		System.out.println("on top: " + top.getClass().getName());
	}
}
