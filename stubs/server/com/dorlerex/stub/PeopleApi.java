package com.dorlerex.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): a user's home page, posts, events and groups, follows and fans.
 * A user keeps the ids of the users they follow in "follows" (oldest first).
 */
public class PeopleApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/searchuser", req -> {
			long id = req.id("user_id");
			JSONObject u = st.find("users", id);
			return StubServer.ok(new JSONObject().put("groups", groups(st, id).size()).put("cards", st.where("posts", "authorId", id).size())
					.put("activitys", activities(st, id).size()).put("attentionStatus", status(req.user, u)).put("sex", u.optString("sex")));
		});
		s.apis.put("/userattention", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			long id = req.id("user_id");
			if (id == req.user.getLong("id")) {
				return StubServer.fail("不能关注自己");
			}
			Shapes.toggle(Shapes.arr(req.user, "follows"), st.find("users", id).getLong("id"));
			return StubServer.ok(null);
		});
		s.apis.put("/myattention", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			JSONArray f = Shapes.arr(req.user, "follows");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = f.length() - 1; i >= 0; i--) {
				l.add(attFans(st.find("users", f.getLong(i)), req.user));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/attentionmy", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : st.list("users")) {
				if (Shapes.contains(Shapes.arr(u, "follows"), req.user.getLong("id"))) {
					l.add(attFans(u, req.user));
				}
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/usercard", req -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : st.where("posts", "authorId", req.id("user_id"))) {
				l.add(Shapes.post(st, p));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/useractivity", req -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : activities(st, req.id("user_id"))) {
				l.add(Shapes.activity(st, a, req.user));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/usergroup", req -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject g : groups(st, req.id("user_id"))) {
				l.add(Shapes.group(st, g, req.user));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
	}

	/** "T" when me does not follow u, "F" when we follow each other, else "S". */
	private static String status(JSONObject me, JSONObject u) throws Exception {
		if (me == null || !Shapes.contains(Shapes.arr(me, "follows"), u.getLong("id"))) {
			return "T";
		}
		return Shapes.contains(Shapes.arr(u, "follows"), me.getLong("id")) ? "F" : "S";
	}

	/** The AttFans row of u (its id is u's id, as AttentionFansAdapter sends the row's id to /userattention). */
	private static JSONObject attFans(JSONObject u, JSONObject me) throws Exception {
		return new JSONObject().put("id", u.getLong("id")).put("userId", u.getLong("id")).put("userName", StubServer.b64(u.optString("name")))
				.put("profile", StubServer.b64(u.optString("profile"))).put("userAccount", u.getString("account"))
				.put("sex", u.optString("sex")).put("topImg", u.optString("top_img")).put("attentionStatus", status(me, u));
	}

	/** The events a user published or signed up for. */
	private static List<JSONObject> activities(Store st, long id) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : st.list("activities")) {
			if (a.optLong("authorId") == id || Shapes.contains(a.getJSONArray("joins"), id)) {
				l.add(a);
			}
		}
		return l;
	}

	/** The groups a user is a member of. */
	private static List<JSONObject> groups(Store st, long id) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : st.list("groups")) {
			if (Shapes.contains(g.getJSONArray("members"), id)) {
				l.add(g);
			}
		}
		return l;
	}
}
