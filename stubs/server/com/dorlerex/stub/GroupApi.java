package com.dorlerex.stub;

import com.dorlerex.wmh.tools.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): groups (list, members, join, quit, manager application, removal by
 * the manager). Admin entry /admin/groupapply {id, approve} decides a manager application (ids printed as "[groupapply] ...").
 */
public class GroupApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/loadgroup", req -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject g : st.list("groups")) {
				l.add(Shapes.group(st, g, req.user));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/groupusers", req -> {
			JSONObject g = st.find("groups", req.id("group_id"));
			JSONArray a = new JSONArray(), members = g == null ? new JSONArray() : g.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject u = st.find("users", members.getLong(i));
				a.put(new JSONObject().put("id", u.getLong("id")).put("userName", StubServer.b64(u.optString("name")))
						.put("userAccount", u.getString("account")).put("userId", u.getLong("id")).put("groupId", g.getLong("id"))
						.put("lastActivetime", u.optString("lastActivetime")).put("topImg", StubServer.b64(u.optString("top_img")))
						.put("sex", u.optString("sex")));
			}
			return StubServer.ok(a);
		});
		s.apis.put("/joingroup", req -> {
			JSONObject g = st.find("groups", req.id("group_id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (g == null) {
				return StubServer.fail("群组不存在");
			}
			JSONArray members = g.getJSONArray("members");
			if (Shapes.contains(members, req.user.getLong("id"))) {
				return StubServer.fail("您已是该群组成员");
			} else if (members.length() >= g.getInt("countUpper")) {
				return StubServer.fail("群组人数已满");
			}
			members.put(req.user.getLong("id"));
			req.user.put("lastActivetime", TimeUtil.getNowtime());
			JSONObject m = st.find("users", g.optLong("managerId"));
			if (m != null) {
				s.im.push(m.getString("account"), "JOINGROUP", Shapes.group(st, g, m)
						.put("title", StubServer.b64(req.user.optString("name") + "加入了群组" + g.getString("name"))));
			}
			return StubServer.ok(null);
		});
		s.apis.put("/quitgroup", req -> {
			JSONObject g = st.find("groups", req.id("group_id"));
			int i = g == null || req.user == null ? -1 : Shapes.indexOf(g.getJSONArray("members"), req.user.getLong("id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (i < 0) {
				return StubServer.fail("您不是该群组成员");
			}
			g.getJSONArray("members").remove(i);
			if (g.optLong("managerId") == req.user.getLong("id")) {
				g.put("managerId", 0);
			}
			return StubServer.ok(null);
		});
		s.apis.put("/groupapply", req -> {
			JSONObject g = st.find("groups", req.id("group_id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (g == null) {
				return StubServer.fail("群组不存在");
			} else if (g.optLong("managerId") == req.user.getLong("id")) {
				return StubServer.fail("您已是该群组管理员");
			}
			for (JSONObject a : st.where("groupapplies", "groupId", g.getLong("id"))) {
				if (a.getLong("userId") == req.user.getLong("id") && a.getString("statu").equals("W")) {
					return StubServer.fail("您已提交过申请，请等待审核");
				}
			}
			JSONObject a = st.add("groupapplies", new JSONObject().put("groupId", g.getLong("id")).put("userId", req.user.getLong("id"))
					.put("remark", req.text("remark")).put("statu", "W"));
			System.out.println("[groupapply] " + a.getLong("id") + " " + req.user.getString("account") + " " + g.getString("name"));
			return StubServer.ok(null);
		});
		s.admin.put("/groupapply", req -> {
			JSONObject a = st.find("groupapplies", req.id("id"));
			if (a == null || !a.getString("statu").equals("W")) {
				return StubServer.fail("没有待审核的申请");
			}
			boolean approve = req.param.optBoolean("approve");
			JSONObject g = st.find("groups", a.getLong("groupId")), u = st.find("users", a.getLong("userId"));
			a.put("statu", approve ? "Y" : "N");
			if (approve) {
				g.put("managerId", u.getLong("id"));
				if (!Shapes.contains(g.getJSONArray("members"), u.getLong("id"))) {
					g.getJSONArray("members").put(u.getLong("id"));
				}
			}
			JSONObject m = Shapes.group(st, g, u);
			for (String f : new String[] { "name", "imgPath", "profile", "managerName" }) {
				m.put(f, StubServer.unb64(m.getString(f)));
			}
			s.im.push(u.getString("account"), "MANAGE", m.put("title", "管理员申请结果").put("applyFeedback",
					(approve ? "您已成为群组" : "您未能成为群组") + g.getString("name") + "的管理员"));
			return StubServer.ok(null);
		});
		s.apis.put("/managedeleteuser", req -> {
			JSONObject g = st.find("groups", req.id("group_id")), u = st.find("users", req.id("user_id"));
			int i = g == null ? -1 : Shapes.indexOf(g.getJSONArray("members"), req.id("user_id"));
			if (req.user == null || g == null || g.optLong("managerId") != req.user.getLong("id")) {
				return StubServer.fail("只有群组管理员才能移除成员");
			} else if (i < 0) {
				return StubServer.fail("该用户不是群组成员");
			}
			g.getJSONArray("members").remove(i);
			s.im.push(u.getString("account"), "MANAGEDELETED", new JSONObject().put("title", StubServer.b64("您已被移出群组"))
					.put("tip_content", StubServer.b64("您已被管理员移出群组" + g.getString("name"))));
			return StubServer.ok(null);
		});
	}
}
