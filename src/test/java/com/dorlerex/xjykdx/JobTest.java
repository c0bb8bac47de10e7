package com.dorlerex.xjykdx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorlerex.stub.StubServer;
import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.service.SystemService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.CommandUtil;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.NotificationUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.vo.UserVO;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** Base of the job tests: a fresh stand-in server (seed state) around each test, and waiting for the app's background work. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTest.DeviceSleep.class)
public abstract class JobTest {

	protected StubServer server;
	protected Application app;
	/** The test a thread was started in (threads inherit it), and the running test. */
	private static final InheritableThreadLocal<Object> startedIn = new InheritableThreadLocal<Object>();
	private static volatile Object running;

	@Before
	public void startServer() throws Exception {
		// Each test gets a new token. Threads started during this test inherit it, so once the
		// next test replaces running, DeviceSleep can tell their threads apart from the current
		// test's.
		startedIn.set(running = new Object());
		// one JVM for all tests: the push handler's singletons keep an earlier test's Context, the chat window its flag
		ReflectionHelpers.setStaticField(CommandUtil.class, "commandUtil", null);
		ReflectionHelpers.setStaticField(NotificationUtil.class, "notificationUtil", null);
		Global.WINDOW_STATUS = false;
		server = new StubServer().start();
	}

	/** The app with the phone permission its device id (SystemService, the analytics agent) is read under. */
	@Before
	public void freshDevice() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * SystemClock.sleep blocks as on a device (Robolectric's only moves its clock on, so SystemService's heartbeat loop,
	 * "sleep 60 s, send RATE", floods the socket); a thread a finished test's device started ends in its next sleep
	 * instead of reconnecting to a later test's server as that test's user.
	 */
	@Implements(SystemClock.class)
	public static class DeviceSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			// Waits in real time, rechecking at least every 50 ms. A 60 000 ms heartbeat sleep
			// therefore notices a test switch within about 50 ms rather than a minute later.
			for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
				if (startedIn.get() != running) {
					throw new ThreadDeath(); // ends the thread quietly
				}
				try {
					// The lower bound of 1 ms keeps the wait from being zero when the remainder
					// shrinks to nothing between the loop check and this line.
					Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller and leaves without moving
					// Robolectric's clock.
					Thread.currentThread().interrupt();
					return;
				}
			}
			// After the real wait, Robolectric's clock is moved on by the same ms, so code reading
			// SystemClock sees the time pass.
			ShadowPausedSystemClock.sleep(ms);
		}
	}

	/** Runs the main looper until cond holds (background work posts its result back to it), or fails after ~10 s. */
	protected void waitFor(BooleanSupplier cond) throws InterruptedException {
		// 400 rounds of 25 ms is about 10 s. Each round idles the main looper first, so results
		// posted back by background work are delivered.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle and check, so a condition that came true during the final sleep still
		// passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Starts the app's SystemService (the device's IM connection) and waits until the stand-in has it as account. */
	protected void online(String account) throws Exception {
		Robolectric.buildService(SystemService.class).create();
		waitFor(() -> server.im.connected(account));
	}

	/** Logs in through /login and keeps the user as LoginRegisterActivity does. */
	protected UserVO login(String account, String password) throws Exception {
		JSONObject param = new JSONObject().put("account", account).put("password", password).put("company_key", "xjykdx");
		String result = new HttpUtil(RuntimeEnvironment.getApplication()).postControl("/login", param, "1");
		UserVO user = SynchronizationUtil.getUserVO(JsonUtils.getJSONObject("data", result).toString());
		user.setAccount(account);
		user.setPassword(password);
		// Setting is given the application before putUser stores the user in it.
		Setting.setSettings(RuntimeEnvironment.getApplication());
		Setting.putUser(user);
		return user;
	}

	/** A finger dragging the view dy down from its top (dy < 0: up from its bottom) and letting go: a pull to refresh. */
	protected static void pull(View v, int dy) {
		// Starts 10 px inside the edge the finger moves away from. With height 1000 and dy -990,
		// the drag runs from 990 to 0.
		int y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 20; i++) {
			// 20 equal steps with float division. dy 990 moves 49.5 px per step, so small drags
			// still move.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y + dy * i / 20f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	protected static View row(AdapterView<?> list, int i) {
		// A fresh row view (no convertView), built from the adapter's data as it is now.
		return list.getAdapter().getView(i, null, list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
