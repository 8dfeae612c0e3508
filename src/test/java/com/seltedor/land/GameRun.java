package com.seltedor.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zaltaro.activity.AppSdk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stub.backend.BackendServer;

/**
 * The program as Android joins it: the back-end stand-in on loopback, Game started from the manifest's launcher entry,
 * the SDK pointed at the stand-in, and helpers that follow the screens Game and the SDK start and hand their results back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {

	protected BackendServer server;
	protected Game game;
	private Set<Thread> threadsBefore;
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startGame() throws Exception {
		threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
		screens.clear();
		server = new BackendServer("YOUR_APP_KEY");
		server.start();
		Cocos2dxLuaJavaBridge.calls.clear();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		game = (Game) open(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher));
		AppSdk.AppSetAddress(server.address());
	}

	/**
	 * Ends the test as the game's close would: the screens it left open are destroyed, which ends their countdowns,
	 * and nothing the SDK started (calls, countdowns, timers) or the game thread still has to do may post to the main
	 * looper of the next test.
	 */
	@After
	public void endGame() throws Exception {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).get().isDestroyed()) {
				screens.get(i).destroy();
			}
		}
		settle("Thread-", "Timer-");
		final CountDownLatch played = new CountDownLatch(1);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(played::countDown);
		played.await();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/**
	 * Runs the main looper until no thread started in the test is left whose name starts with one of kinds: "Thread-"
	 * (the SDK's calls and countdowns), "Timer-" (its timers).
	 */
	protected void settle(final String... kinds) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					for (String kind : kinds) {
						if (!threadsBefore.contains(t) && t.getName().startsWith(kind)) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	/** Recreates a screen opened here, as a configuration change would; returns the new instance. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> screen : screens) {
			if (screen.get() == activity) {
				return (T) screen.recreate().get();
			}
		}
		throw new AssertionError("not opened here");
	}

	private static <T extends Activity> T open(ActivityController<T> screen) {
		screens.add(screen);
		return screen.setup().get();
	}

	/** Runs the main looper until the condition holds (the SDK's calls answer on threads of their own). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Starts, as Android would, the next screen that from started, after checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return open(Robolectric.buildActivity(type, intent));
	}

	/** Hands the result of a finished screen back to the screen that started it for result. */
	protected static void handBack(Activity child, Activity parent) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		assertNotNull("no screen was started for result", started);
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The value that last reached the game script's function name, waiting for the game thread. */
	protected static String lua(final String name) throws Exception {
		final String[] found = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Cocos2dxLuaJavaBridge.calls) {
					for (String[] call : Cocos2dxLuaJavaBridge.calls) {
						if (call[0].equals(name)) {
							found[0] = call[1];
						}
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Writes what the activity shows, with the windows over it at their places, to target/screens/name.png. */
	protected static void screenshot(Activity activity, String name, View... over) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (View window : over) {
			WindowManager.LayoutParams place = (WindowManager.LayoutParams) window.getLayoutParams();
			window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			canvas.save();
			canvas.translate(place.x, place.y);
			window.draw(canvas);
			canvas.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
