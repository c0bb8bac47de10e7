package com.dorlerex.stub;

import com.dorlerex.wmh.tools.TimeUtil;

import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): what an administrator does on the real backend, through the admin
 * entry (POST /admin/<action>, form field param): publish a news item or notice ({title, content}), broadcast a message
 * ({title, content}), decide a board moderator application ({id, approve}, id as printed by "[boardapply] ...").
 */
public class AdminApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.admin.put("/news", req -> {
			JSONObject n = st.add("news", new JSONObject().put("title", req.str("title")).put("content", req.str("content"))
					.put("createdate", TimeUtil.getNowtime()).put("createuser", "管理员").put("isTop", false).put("clickCount", 0));
			n.put("viewImg", "img/news" + n.getLong("id") + ".png").put("htmlPath", "news/" + n.getLong("id") + ".html");
			s.publish(n);
			s.im.pushAll("NEWS", StubServer.enc(n, "title", "content", "htmlPath"));
			return StubServer.ok(n);
		});
		s.admin.put("/notice", req -> {
			JSONObject n = st.add("notices", new JSONObject().put("title", req.str("title")).put("content", req.str("content"))
					.put("createDate", TimeUtil.getNowtime()).put("createUserName", "管理员").put("clickCount", 0));
			s.publish(n.put("htmlPath", "notice/" + n.getLong("id") + ".html"));
			s.im.pushAll("NOTICE", StubServer.enc(n, "title", "content", "createUserName", "htmlPath"));
			return StubServer.ok(n);
		});
		s.admin.put("/broadcast", req -> {
			s.im.pushAll("BROADCAST", new JSONObject().put("type", "BROADCAST").put("title", StubServer.b64(req.str("title")))
					.put("content", StubServer.b64(req.str("content"))));
			return StubServer.ok(null);
		});
		s.admin.put("/boardapply", req -> {
			JSONObject a = st.find("boardapplies", req.id("id"));
			if (a == null || !"D".equals(a.getString("status"))) {
				return StubServer.fail("没有待处理的该申请");
			}
			a.put("status", req.param.optBoolean("approve") ? "Y" : "N");
			if ("Y".equals(a.getString("status"))) {
				JSONObject b = st.find("boards", a.getLong("boardId")), u = st.find("users", a.getLong("userId"));
				b.put("moderatorId", u.getLong("id")).put("moderatorName", u.optString("name"));
				JSONObject p = BoardApi.plate(st, b, u);
				p.put("siSign", p.remove("isSign")).put("title", "版主申请已通过").put("content", "您已成为" + b.getString("plateName") + "的版主");
				s.im.push(u.getString("account"), "MODERATOR", p);
			}
			return StubServer.ok(a);
		});
	}
}
