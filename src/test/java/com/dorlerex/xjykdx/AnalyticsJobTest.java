package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorlerex.stub.StubServer;
import com.dorlerex.xjykdx.activity.ScoreRuleActivity;
import com.dorlerex.xjykdx.activity.WelcomeActivity;
import com.fendavel.PlayDataAgentCrashHandler;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Issue 9: the PlayDataAgent's session, cached and crash reports reach the analytics gateway. The agent is instrumented so that
 * its System.currentTimeMillis reads Robolectric's clock, which the tests advance (screen time, the 30 s session gap).
 */
@Config(instrumentedPackages = "com.fendavel")
public class AnalyticsJobTest extends JobTest {

	/** Waits until the agent's own thread has done all it was given (reports included). */
	private void agent() {
		// Loopers are found by thread name, which must match the agent's thread. If that thread
		// does not exist yet, nothing is idled.
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if (l.getThread().getName().equals("PlayDataAgent")) {
				shadowOf(l).idle();
			}
		}
	}

	/**
	 * Moves only Robolectric's clock, which the instrumented agent reads. No real time passes.
	 */
	private static void advance(long seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	/** A screen shown for 7 s, then left for over 30 s (the session ends) and shown again. */
	private ActivityController<ScoreRuleActivity> session(boolean stopBeforeReturn) throws Exception {
		// The first 60 s keep this start more than the 30 s gap away from any earlier activity.
		advance(60);
		ActivityController<ScoreRuleActivity> screen = Robolectric.buildActivity(ScoreRuleActivity.class).setup();
		agent();
		// The 7 s on screen is the duration checked as d and as the screen's time.
		advance(7);
		screen.pause();
		agent();
		if (stopBeforeReturn) {
			// With the server stopped, the report could not be sent and sits in the cache. A new
			// server replaces the field before the return.
			assertTrue(cache().exists());
			server = new StubServer().start();
		}
		// 60 s exceeds the 30 s gap, so the resume starts a new session and the ended one is sent.
		advance(60);
		screen.resume();
		agent();
		return screen;
	}

	private File cache() {
		return new File(app.getFilesDir(), "playdata_cache");
	}

	@Test
	public void sessionReportCarriesScreenAndDuration() throws Exception {
		session(false);
		// Index 1 is the report sent after the return, the one holding the ended session.
		JSONObject end = server.reports.get(1).getJSONObject("b").getJSONArray("t").getJSONObject(0);
		assertEquals(7, end.getInt("d"));
		JSONArray screen = end.getJSONArray("ac").getJSONArray(0);
		assertEquals(ScoreRuleActivity.class.getName(), screen.getString(0));
		assertEquals(7, screen.getInt(1));
		assertEquals("xjykdx-android", server.reports.get(1).getJSONObject("h").getString("ak"));
	}

	@Test
	public void unsentReportIsCachedAndGoesWithTheNext() throws Exception {
		server.stop();
		session(true);
		JSONObject b = server.reports.get(0).getJSONObject("b");
		// The cached entry and the ended session arrive together, and the cache file is gone once
		// they are sent.
		assertEquals(1, b.getJSONArray("l").length());
		assertEquals(7, b.getJSONArray("t").getJSONObject(0).getInt("d"));
		assertFalse(cache().exists());
	}

	@Test
	public void reportMadeOfflineIsCachedAndGoesWithTheNext() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the start report is cached instead of sent. The network is
		// restored before the pause.
		shadowOf(cm).setActiveNetworkInfo(null);
		advance(60);
		ActivityController<ScoreRuleActivity> screen = Robolectric.buildActivity(ScoreRuleActivity.class).setup();
		agent();
		assertTrue(cache().exists());
		shadowOf(cm).setActiveNetworkInfo(network);
		screen.pause();
		agent();
		advance(60);
		screen.resume();
		agent();
		JSONObject b = server.reports.get(0).getJSONObject("b");
		assertEquals(1, b.getJSONArray("l").length());
		assertEquals(1, b.getJSONArray("t").length());
	}

	@Test
	public void crashIsReportedAtTheNextStart() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler is replaced only for this call and restored in finally, so no other
		// test sees it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		try {
			new PlayDataAgentCrashHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Creating the first screen again is what sends the crash stored by the handler.
		Robolectric.buildActivity(WelcomeActivity.class).create();
		agent();
		JSONObject crash = server.reports.get(0).getJSONObject("b").getJSONArray("r").getJSONObject(0);
		assertTrue(crash.getString("c").startsWith("java.lang.IllegalStateException: boom"));
		// The exception was made in this method, so its stack trace names it.
		assertTrue(crash.getString("c").contains("AnalyticsJobTest.crashIsReportedAtTheNextStart"));
	}
}
