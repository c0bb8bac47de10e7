package com.dorlerex.xjykdx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlerex.stub.StubServer;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.vo.UserVO;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the job tests: a fresh stand-in server (seed state) around each test, and waiting for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer().start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds (background work posts its result back to it), or fails after ~10 s. */
	protected void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Logs in through /login and keeps the user as LoginRegisterActivity does. */
	protected UserVO login(String account, String password) throws Exception {
		JSONObject param = new JSONObject().put("account", account).put("password", password).put("company_key", "xjykdx");
		String result = new HttpUtil(RuntimeEnvironment.getApplication()).postControl("/login", param, "1");
		UserVO user = SynchronizationUtil.getUserVO(JsonUtils.getJSONObject("data", result).toString());
		user.setAccount(account);
		user.setPassword(password);
		Setting.setSettings(RuntimeEnvironment.getApplication());
		Setting.putUser(user);
		return user;
	}
}
