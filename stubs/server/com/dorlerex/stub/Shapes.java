package com.dorlerex.stub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): turns the plain state into the shapes the client parses
 * (shared/inventory/api.md section 2), Base64 on exactly the fields the client decodes.
 */
public class Shapes {

	public static JSONObject user(JSONObject u) throws Exception {
		JSONObject c = StubServer.enc(u, "name", "email", "expName", "profile", "signature");
		c.remove("password");
		return c;
	}

	/** viewImg goes out as a full URL: the home page's carousel (IndexNewsPageAdapter) loads it as it comes. */
	public static JSONObject news(JSONObject n) throws Exception {
		return StubServer.enc(n, "title", "content", "createuser", "htmlPath").put("viewImg",
				StubServer.b64(n.optString("viewImg").isEmpty() ? "" : StubServer.WEB + n.optString("viewImg")));
	}

	public static JSONObject post(Store store, JSONObject p) throws Exception {
		JSONObject c = StubServer.enc(p, "cardTitle", "cardContent", "htmlPath", "voicePath");
		JSONObject a = store.find("users", p.getLong("authorId")), b = store.find("boards", p.optLong("boardId"));
		c.put("authorName", StubServer.b64(a.optString("name"))).put("topImg", StubServer.b64(a.optString("top_img")))
				.put("sex", a.optString("sex")).put("level", a.optString("expName"))
				.put("answerCount", store.where("comments", "cardId", p.getLong("id")).size())
				.put("moderatorId", b == null ? 0 : b.optLong("moderatorId"));
		return c;
	}

	public static JSONObject activity(Store store, JSONObject a, JSONObject me) throws Exception {
		JSONObject c = StubServer.enc(a, "activityName", "activityContent", "activityType");
		JSONObject u = store.find("users", a.getLong("authorId"));
		JSONArray joins = a.getJSONArray("joins");
		c.put("authorName", StubServer.b64(u.optString("name"))).put("topImg", StubServer.b64(u.optString("top_img")))
				.put("sex", u.optString("sex")).put("level", u.optInt("experience") / 100).put("joinCount", joins.length())
				.put("answerCount", store.where("comments", "activityId", a.getLong("id")).size())
				.put("isJoin", me != null && contains(joins, me.getLong("id")));
		c.remove("joins");
		return c;
	}

	public static JSONObject group(Store store, JSONObject g, JSONObject me) throws Exception {
		JSONObject c = StubServer.enc(g, "name", "imgPath", "profile");
		JSONObject m = store.find("users", g.optLong("managerId"));
		JSONArray members = g.getJSONArray("members");
		c.put("managerName", StubServer.b64(m == null ? "" : m.optString("name"))).put("count", members.length())
				.put("isJoin", me != null && contains(members, me.getLong("id")));
		c.remove("members");
		return c;
	}

	/** A post's or activity's comment (list "comments": cardId or activityId; replies have parentId), replies oldest first. */
	public static JSONObject comment(Store store, JSONObject c) throws Exception {
		JSONObject r = commenter(store, c).put("floor", c.optString("floor")).put("imagePath", StubServer.b64(c.optString("imagePath")))
				.put("voicePath", StubServer.b64(c.optString("voicePath"))).put("voiceLength", c.optString("voiceLength", "0"));
		List<JSONObject> childs = store.where("comments", "parentId", c.getLong("id"));
		JSONArray a = new JSONArray();
		for (int i = childs.size() - 1; i >= 0; i--) {
			a.put(commenter(store, childs.get(i)));
		}
		return r.put("hashChild", a.length() > 0).put("childs", a);
	}

	/** The CommentChild shape: a comment's text, date and commenter. */
	public static JSONObject commenter(Store store, JSONObject c) throws Exception {
		JSONObject u = store.find("users", c.getLong("commenterId"));
		return new JSONObject().put("id", c.getLong("id")).put("content", StubServer.b64(c.optString("content")))
				.put("commentDate", c.optString("commentDate")).put("commenterId", c.getLong("commenterId"))
				.put("commenterName", StubServer.b64(u.optString("name"))).put("commenterTopimg", StubServer.b64(u.optString("top_img")))
				.put("commenterSex", u.optString("sex")).put("commenterLevel", u.optString("expName"));
	}

	/** The array o keeps under key (ids of followers, follows, ...), made empty on first use. */
	public static JSONArray arr(JSONObject o, String key) throws Exception {
		if (o.optJSONArray(key) == null) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	public static boolean contains(JSONArray a, long id) {
		return indexOf(a, id) >= 0;
	}

	/** Adds id to a, or takes it out when it is there; true when it is in a now. */
	public static boolean toggle(JSONArray a, long id) {
		int i = indexOf(a, id);
		if (i < 0) {
			a.put(id);
		} else {
			a.remove(i);
		}
		return i < 0;
	}

	/** The index of id in a, or -1. */
	public static int indexOf(JSONArray a, long id) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optLong(i) == id) {
				return i;
			}
		}
		return -1;
	}
}
