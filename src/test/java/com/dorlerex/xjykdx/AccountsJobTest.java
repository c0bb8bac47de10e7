package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.service.VersionService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.xjykdx.activity.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: register, log in, forgotten and changed password, my profile, version check. */
public class AccountsJobTest extends JobTest {

	/** Types into EditTexts: id, text, id, text, ... */
	private static void type(Activity a, Object... idText) {
		// Even indexes hold ids and odd indexes hold texts. An odd-length argument list throws on
		// its last id.
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}



	/**
	 * getNextStartedActivity also takes the intent off the queue, so each started activity is
	 * checked once. It is null, and fails here, if nothing was started.
	 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * setup() runs the whole start-up, create through resume, before the activity is returned.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The "me" tab's activity, with HomeActivity as its parent as on a device (Robolectric's getParent() reads its shadow). */
	private static Activity meTab(HomeActivity home) throws Exception {
		// The tab's click makes the LocalActivityManager start the tab's activity. The field is
		// private, so its name here must match HomeActivity's.
		home.findViewById(R.id.radio_me).performClick();
		Field f = HomeActivity.class.getDeclaredField("mLocalActivityManager");
		f.setAccessible(true);
		Activity a = ((LocalActivityManager) f.get(home)).getCurrentActivity();
		shadowOf(a).setParent(home);
		return a;
	}

	private static void register(Activity a, String account) {
		click(a, R.id.register_text);
		// Every field passes the local checks except an account that is too short. Picking
		// btn_girl makes the stored sex "女".
		type(a, R.id.reg_account_edit, account, R.id.reg_pwd_edit, "secret1", R.id.reg_nick_edit, "小明");
		type(a, R.id.reg_phone_edit, "13912345678", R.id.reg_email_edit, "xm@xjmu.test");
		click(a, R.id.btn_girl);
		click(a, R.id.register_btn);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		Activity login = meTab(home);
		assertTrue(login instanceof LoginRegisterActivity);
		register(login, "student01");
		// Registering logs the user in, finishes the screen and starts HomeActivity, which next()
		// reads below.
		waitFor(login::isFinishing);
		JSONObject u = server.store.user("student01");
		assertEquals("女", u.getString("sex"));
		assertEquals("小明", Setting.getUser().getName());
		// Now that a user is saved, the me tab of a new HomeActivity holds MyInfoActivity rather
		// than the login screen.
		Activity me = meTab(start(HomeActivity.class, next(login, HomeActivity.class)));
		assertTrue(me instanceof MyInfoActivity);
		assertEquals("小明", text(me, R.id.name_text));
	}

	@Test
	public void refusedRegistrationsAndLogins() throws Exception {
		LoginRegisterActivity a = start(LoginRegisterActivity.class, null);
		click(a, R.id.login_btn);
		// An empty account is refused before any request, so the toast is there at once without
		// waitFor.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.log_account_edit, "admin", R.id.log_pwd_edit, "wrong");
		click(a, R.id.login_btn);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Setting.getUser());
		register(a, "stu");
		// "stu" has 3 characters, below the length the toast names. It is refused locally.
		assertEquals("账号长度大于5小于20", ShadowToast.getTextOfLatestToast());
		// Only the account and email are retyped. The other fields keep what register() typed.
		type(a, R.id.reg_account_edit, "student02", R.id.reg_email_edit, "not-a-mail");
		click(a, R.id.register_btn);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// The account is seeded on the server, so the refusal must come from there. The count
		// proves no second row was added.
		server.store.add("users", new JSONObject().put("account", "student02").put("password", "x"));
		register(a, "student02");
		waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.where("users", "account", "student02").size());
	}

	@Test
	public void olderLoginScreen() throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.account_edit, "kf01", R.id.pwd_edit, "kf123456");
		click(a, R.id.login_btn);
		waitFor(a::isFinishing);
		next(a, HomeActivity.class);
		assertEquals("客服小新", Setting.getUser().getName());
	}

	@Test
	public void forgottenPassword() throws Exception {
		FindPwdActivity a = start(FindPwdActivity.class, null);
		ViewFlipper pages = a.findViewById(R.id.view_switch);
		click(a, R.id.phone_btn);
		type(a, R.id.phonenum_edit, "13800000002");
		click(a, R.id.get_yzm_btn);
		waitFor(() -> "已发送验证码至您的手机,请注意查看短信".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.store.list("codes").get(0).getString("code");
		// Any code other than the real one: choosing between two values means it never matches by
		// chance.
		type(a, R.id.yzm_edit, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.phonenum_sure_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the flipper on page 1. Page 2, the new password, opens only for the
		// right code.
		assertEquals(1, pages.getDisplayedChild());
		type(a, R.id.yzm_edit, code);
		click(a, R.id.phonenum_sure_btn);
		waitFor(() -> pages.getDisplayedChild() == 2);
		type(a, R.id.newpwd_edit, "newpass1", R.id.surepwd_edit, "newpass1");
		click(a, R.id.pwd_sure_btn);
		waitFor(a::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", server.store.user("kf01").getString("password"));
	}

	@Test
	public void changePassword() throws Exception {
		login("admin", "admin123");
		InfoDetailActivity info = start(InfoDetailActivity.class, null);
		click(info, R.id.update_pwd_btn);
		UpdatePwdActivity a = start(UpdatePwdActivity.class, next(info, UpdatePwdActivity.class));
		type(a, R.id.old_pwd_edit, "nope", R.id.new_pwd_edit, "admin456", R.id.sure_pwd_edit, "admin456");
		click(a, R.id.titleRight);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.old_pwd_edit, "admin123");
		click(a, R.id.titleRight);
		waitFor(a::isFinishing);
		assertEquals("admin456", server.store.user("admin").getString("password"));
		// Both the server and the saved user must hold the new password.
		assertEquals("admin456", Setting.getUser().getPassword());
	}

	@Test
	public void myProfile() throws Exception {
		login("kf01", "kf123456");
		HomeActivity home = start(HomeActivity.class, null);
		Activity me = meTab(home);
		assertEquals("客服小新", text(me, R.id.name_text));
		assertEquals("(0)", text(me, R.id.integral_text));
		assertEquals(View.VISIBLE, me.findViewById(R.id.vip_img).getVisibility());
		assertEquals("当前版本：v1.0", text(me, R.id.now_version_text));
		// entries and screens pair by index, so an entry added to one needs its screen in the
		// other.
		int[] entries = { R.id.integral_layout, R.id.electronic_coupons_layout, R.id.message_layout, R.id.posts_layout,
				R.id.msg_remind_layout, R.id.attention_fans_layout, R.id.top_img };
		Class<?>[] screens = { ShopListActivity.class, MyShopListActivity.class, MessageGroupActivity.class,
				MainPageDetailActivity.class, MsgRemindMainActivity.class, AttentionFansActivity.class, ShowPhotoActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(me, entries[i]);
			next(me, screens[i]);
		}
		// edit: InfoDetailActivity saves on the server and MyInfoActivity shows it at once
		click(me, R.id.edit_info_btn);
		// The edit screen is started for a result through the parent that meTab set, so the result
		// is read from home and delivered to it.
		Intent edit = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		InfoDetailActivity info = start(InfoDetailActivity.class, edit);
		type(info, R.id.nickname_edit, "客服小王");
		click(info, R.id.btn_save);
		waitFor(info::isFinishing);
		assertEquals("客服小王", server.store.user("kf01").getString("name"));
		// The result goes back to the parent that started the edit. The check below then sees the
		// new name without recreating the screen.
		shadowOf((Activity) home).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("客服小王", text(me, R.id.name_text));
	}

	@Test
	public void versionCheckAndDownload() throws Exception {
		login("admin", "admin123");
		// Version 1 is below the server's 2, so a new version is offered. At 387, version 2 gets
		// the up-to-date toast instead.
		Setting.setVersionCode("1");
		MyInfoActivity me = start(MyInfoActivity.class, null);
		click(me, R.id.version_layout);
		waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
		UpdateVersionActivity a = start(UpdateVersionActivity.class, next(me, UpdateVersionActivity.class));
		assertEquals("发现新版本（版本号：2）", text(a, R.id.version_name_text));
		assertEquals("http://127.0.0.1:18080/web/version/2.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		click(a, R.id.load_btn);
		assertEquals(VersionService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		waitFor(a::isFinishing);
		Intent install = shadowOf(a).getNextStartedActivity();
		// The install intent's data is the downloaded file, and its bytes are the stub's body for
		// version 2.
		assertEquals("apk 2", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
		// VersionService shows the progress in the notification bar until the download is complete
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The progress is set before the service is created. Under 100 there is one notification;
		// at 100 it goes and the service stops itself.
		Global.loading_process = 40;
		VersionService service = Robolectric.buildService(VersionService.class).create().get();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Global.loading_process = 100;
		waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// the server has nothing newer for a current app
		Setting.setVersionCode("2");
		click(me, R.id.version_layout);
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginAskedForWhenLoggedOut() throws Exception {
		UpdatePwdActivity a = start(UpdatePwdActivity.class, null);
		type(a, R.id.old_pwd_edit, "a", R.id.new_pwd_edit, "b", R.id.sure_pwd_edit, "b");
		click(a, R.id.titleRight);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// While logged out, submitting opens the login screen with flag "false" and a toast
		// instead of sending anything.
		assertEquals("false", next(a, LoginRegisterActivity.class).getStringExtra("flag"));
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
