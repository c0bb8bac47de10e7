package com.dorlerex.stub;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): accounts (log in, register, forgotten and changed password, profile,
 * version check). A forgotten-password check code is kept in list "codes" ({to, code, checked}) and printed on the
 * console ("[sms] telphone code" / "[mail] email code"); the reset mail itself authorises an EMAIL reset, as the app goes
 * from /findpassword EMAIL straight to the new password.
 */
public class AccountApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/login", req -> {
			JSONObject u = st.user(req.str("account"));
			if (u == null || !u.optString("password").equals(req.str("password"))) {
				return StubServer.fail("用户名或密码错误");
			}
			if (u.optString("secretKey").isEmpty()) { // one key per account, kept across logins (several screens log in again)
				u.put("secretKey", UUID.randomUUID().toString().replace("-", ""));
			}
			return StubServer.ok(Shapes.user(u));
		});
		s.apis.put("/register", req -> {
			if (st.user(req.text("account")) != null) {
				return StubServer.fail("账号已存在");
			}
			JSONObject u = new JSONObject().put("account", req.text("account")).put("password", req.text("password"))
					.put("name", req.text("name")).put("sex", req.text("sex")).put("email", req.text("email"))
					.put("telphone", req.text("telphone")).put("profile", "").put("signature", "").put("experience", 0)
					.put("expName", "新手").put("integral", 0).put("user_type", "").put("top_img", "");
			st.add("users", u);
			return StubServer.ok(null);
		});
		s.apis.put("/findpassword", req -> {
			boolean tel = "TEL".equals(req.str("type"));
			String to = tel ? req.text("telphone") : req.text("email");
			if (to.isEmpty() || st.where("users", tel ? "telphone" : "email", to).isEmpty()) {
				return StubServer.fail(tel ? "该手机号未注册" : "该邮箱未注册");
			}
			st.list("codes").removeAll(st.where("codes", "to", to));
			String code = String.format("%06d", new Random().nextInt(1000000));
			st.add("codes", new JSONObject().put("to", to).put("code", code).put("checked", !tel));
			System.out.println((tel ? "[sms] " : "[mail] ") + to + " " + code);
			return StubServer.ok(null);
		});
		s.apis.put("/checkpassword", req -> {
			List<JSONObject> c = st.where("codes", "to", req.text("telphone"));
			if (c.isEmpty() || !c.get(0).getString("code").equals(req.str("yanz"))) {
				return StubServer.fail("验证码错误");
			}
			c.get(0).put("checked", true);
			return StubServer.ok(null);
		});
		s.apis.put("/resetpassword", req -> {
			boolean tel = "TEL".equals(req.str("type"));
			String to = tel ? req.text("telphone") : req.text("email");
			List<JSONObject> c = st.where("codes", "to", to);
			if (to.isEmpty() || c.isEmpty() || !c.get(0).getBoolean("checked")) {
				return StubServer.fail("请先完成验证");
			}
			st.list("codes").remove(c.get(0));
			for (JSONObject u : st.where("users", tel ? "telphone" : "email", to)) {
				u.put("password", req.text("new_password"));
			}
			return StubServer.ok(null);
		});
		s.apis.put("/upassword", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			if (!req.user.optString("password").equals(req.text("old_password"))) {
				return StubServer.fail("原密码错误");
			}
			req.user.put("password", req.text("new_password"));
			return StubServer.ok(null);
		});
		s.apis.put("/updateuser", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			req.user.put("name", req.text("nickname")).put("telphone", req.text("mobile")).put("profile", req.text("profile"));
			if (req.files.containsKey("topImg.jpg")) {
				req.user.put("top_img", s.keep("upload", ".jpg", req.files.get("topImg.jpg").get(0)));
			}
			return StubServer.ok(Shapes.user(req.user));
		});
		s.apis.put("/checkversion", req -> {
			JSONObject v = st.settings.getJSONObject("version");
			String mine = req.form.get("code");
			if (v.getInt("code") <= (mine == null || mine.isEmpty() ? 0 : Integer.parseInt(mine))) {
				return StubServer.fail("已是最新版本");
			}
			// full addresses: UpdateVersionActivity uses them as given
			return StubServer.ok(new JSONObject().put("code", v.getString("code"))
					.put("apkPath", StubServer.b64(StubServer.WEB + v.getString("apkPath"))).put("remarkPath", StubServer.WEB + v.getString("remarkPath")));
		});
	}
}
