package com.dorlerex.xjykdx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlerex.xjykdx.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Starts the app as its user does, doing Robolectric's host part and no more: builds the manifest's launcher activity,
 * runs its main looper, builds each activity it starts until HomeActivity is up, then prints the activity reached and
 * the texts on screen. With the stand-in server up:
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.dorlerex.xjykdx.Launch
 * Robolectric's sandbox is only reachable through its JUnit runner, so main() runs this class with JUnitCore.
 * The shadows below do what a device does where Robolectric's host differs in a way the app trips over; they are
 * registered for the launcher and every test in src/test/resources/robolectric.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** A device hands getRunningServices' list over as an ArrayList (WelcomeActivity casts it); Robolectric's is not. */
	@Implements(ActivityManager.class)
	public static class RunningServices extends ShadowActivityManager {
		@Implementation
		@Override
		protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
			// A copy, so WelcomeActivity's cast to ArrayList succeeds.
			return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(maxNum));
		}
	}

	/** Robolectric fakes TabActivity, TabHost and TabSpec (a detached TabHost, tabs that start nothing); these run the real ones. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's activity starts through ActivityThread, which asks whether an SDK sandbox (by its package name) runs it: none here. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxName {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context ctx, Intent intent) {
			// No sandbox here, so every tab's intent takes the ordinary start path.
			return false;
		}
	}

	public static void main(String[] args) {
		// Failures' traces are printed, and the exit status is 0 only if launch() passed.
		Result r = new JUnitCore().run(Launch.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The manifest's launcher activity, as a device's home screen would start it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dorlerex.xjykdx");
		Activity a = start(intent);
		while (!(a instanceof HomeActivity)) {
			// Idles up to about 10 s for the current activity to start the next one. If none does,
			// intent stays null and start() fails on it.
			for (int i = 0; i < 400 && (intent = shadowOf(a).getNextStartedActivity()) == null; i++) {
				idle();
			}
			a = start(intent);
		}
		// About 2 s more, so HomeActivity's background loads post their results before the screen
		// is printed.
		for (int i = 0; i < 80; i++) {
			idle();
		}
		System.out.println("Activity: " + a.getClass().getName());
		print(a.getWindow().getDecorView());
	}

	private static Activity start(Intent intent) throws Exception {
		// setup() takes the activity through create, start, resume and visible, as a device launch
		// would.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(25);
	}

	private static void print(View v) {
		// Hidden views are skipped along with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
