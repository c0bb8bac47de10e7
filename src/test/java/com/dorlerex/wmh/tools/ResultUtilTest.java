package com.dorlerex.wmh.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultUtilTest {

	@Test
	public void passesSuccessAndTellsTheUserWhyOtherwise() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		final ResultUtil util = ResultUtil.getInstance();

		assertTrue(util.checkResult("{\"status\":\"success\",\"msg\":\"好\",\"data\":{}}", ctx));
		// A passing result shows nothing. The latest toast is still null because nothing was shown
		// earlier in this method.
		assertNull(ShadowToast.getTextOfLatestToast());

		assertFalse(util.checkResult("{\"status\":\"fail\",\"msg\":\"密码错误\"}", ctx));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		assertFalse(util.checkLoginResult(null, ctx));
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());

		// from AsyncDataLoader.onStart: a background thread, the toast reaches the main thread
		final boolean[] ok = {true};
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				ok[0] = util.checkResultOnStart("{\"status\":\"fail\",\"msg\":\"帖子已删除\"}", ctx);
			}
		});
		worker.start();
		// Joining first guarantees the toast has been posted before the main looper is drained.
		// Without idle() the assertion below would not see it.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ok[0]);
		assertEquals("帖子已删除", ShadowToast.getTextOfLatestToast());
	}
}
