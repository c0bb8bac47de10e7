package com.dorlerex.stub;

import com.dorlerex.wmh.tools.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): boards, posts and their comments, moderation. A board keeps the ids
 * of its followers ("followers"), of the followers who want new-post pushes ("reminds") and each user's last sign-in day
 * ("signs": {userId: yyyy-MM-dd}); moderator applications wait in list "boardapplies" ({boardId, userId, remark,
 * createDate, status D/Y/N}) for the admin entry /admin/boardapply; their ids are printed on the console.
 */
public class BoardApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/loadboard", req -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject b : st.list("boards")) {
				l.add(StubServer.enc(plate(st, b, req.user), "plateName", "viewImg", "moderatorName"));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/loadcard", req -> {
			JSONObject b = board(st, req);
			List<JSONObject> posts = st.where("posts", "boardId", b == null ? 0 : b.getLong("id")), l = new ArrayList<JSONObject>();
			posts.sort(Comparator.comparing((JSONObject p) -> p.optString("createdate")).reversed());
			for (JSONObject p : posts) {
				l.add(Shapes.post(st, p));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/boardsign", req -> {
			JSONObject b = board(st, req);
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			String me = req.user.getString("id");
			if (today().equals(signs(b).optString(me))) {
				return StubServer.fail("今天已经签到过了");
			}
			signs(b).put(me, today());
			req.user.put("integral", req.user.optInt("integral") + 1);
			return StubServer.ok(null);
		});
		s.apis.put("/boardattention", req -> {
			JSONObject b = board(st, req);
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			long me = req.user.getLong("id");
			JSONArray f = Shapes.arr(b, "followers"), r = Shapes.arr(b, "reminds");
			if (Shapes.toggle(f, me)) {
				r.put(me);
			} else if (Shapes.contains(r, me)) {
				Shapes.toggle(r, me);
			}
			return StubServer.ok(null);
		});
		s.apis.put("/boardapply", req -> {
			JSONObject b = board(st, req);
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			long me = req.user.getLong("id");
			if (b.optLong("moderatorId") == me) {
				return StubServer.fail("您已是该版块版主");
			}
			for (JSONObject a : st.where("boardapplies", "userId", me)) {
				if (a.getLong("boardId") == b.getLong("id") && "D".equals(a.getString("status"))) {
					return StubServer.fail("您的申请正在审核中");
				}
			}
			JSONObject a = st.add("boardapplies", new JSONObject().put("boardId", b.getLong("id")).put("userId", me)
					.put("remark", req.text("remark")).put("createDate", TimeUtil.getNowtime()).put("status", "D"));
			System.out.println("[boardapply] " + a.getLong("id") + " " + req.user.getString("account") + " " + b.getString("plateName"));
			return StubServer.ok(null);
		});
		s.apis.put("/writecard", req -> {
			JSONObject b = board(st, req);
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			List<String> pics = keep(s, req);
			String now = TimeUtil.getNowtime(), text = req.text("content");
			JSONObject p = st.add("posts", new JSONObject().put("boardId", b.getLong("id")).put("authorId", req.user.getLong("id"))
					.put("cardTitle", req.text("title")).put("cardContent", text).put("address", req.text("address"))
					.put("createdate", now).put("newAnswertime", now).put("clickCount", 0).put("cardType", "")
					.put("isPicture", !pics.isEmpty()).put("pictures", new JSONArray(pics)));
			voice(s, req, p).put("htmlPath", "card/" + p.getLong("id") + ".html");
			for (String pic : pics) {
				text += "<br><img src=\"/web/" + pic + "\" style=\"max-width:100%\" onclick=\"imagelistener.onImageClick(this.src)\">";
			}
			s.publish(new JSONObject().put("htmlPath", p.getString("htmlPath")).put("title", p.getString("cardTitle")).put("content", text));
			req.user.put("integral", req.user.optInt("integral") + 5);
			JSONArray r = Shapes.arr(b, "reminds");
			for (int i = 0; i < r.length(); i++) {
				JSONObject u = st.find("users", r.getLong(i));
				if (u != null && r.getLong(i) != req.user.getLong("id")) {
					s.im.push(u.getString("account"), "CARD",
							Shapes.post(st, p).put("title", StubServer.b64(b.getString("plateName") + "有新帖子")));
				}
			}
			return StubServer.ok(null);
		});
		s.apis.put("/loadcomment", req -> comments(st, req, "cardId", req.id("card_id")));
		s.apis.put("/writecomment", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			String now = TimeUtil.getNowtime();
			JSONObject p = st.find("posts", req.id("card_id")), c = new JSONObject().put("commenterId", req.user.getLong("id"))
					.put("content", req.text("content")).put("commentDate", now);
			if ("COMMENT".equals(req.str("type"))) {
				c.put("parentId", st.find("comments", req.id("id")).getLong("id"));
			} else {
				c.put("cardId", p.getLong("id")).put("floor", st.where("comments", "cardId", p.getLong("id")).size() + 1)
						.put("imagePath", String.join(",", keep(s, req)));
				voice(s, req, c);
			}
			st.add("comments", c);
			p.put("newAnswertime", now);
			req.user.put("integral", req.user.optInt("integral") + 2);
			return StubServer.ok(null);
		});
		s.apis.put("/loadchilds", req -> {
			List<JSONObject> cs = st.where("comments", "parentId", req.id("id")), l = new ArrayList<JSONObject>();
			Collections.reverse(cs);
			for (JSONObject c : cs) {
				l.add(Shapes.commenter(st, c));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/moderatordeletecard", req -> {
			JSONObject p = st.find("posts", req.id("card_id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			if (p == null) {
				return StubServer.fail("该帖子已被删除");
			}
			JSONObject b = st.find("boards", p.getLong("boardId"));
			long me = req.user.getLong("id"), author = p.getLong("authorId");
			if (me != author && b.optLong("moderatorId") != me) {
				return StubServer.fail("只有版主或作者可以删除该帖");
			}
			st.list("posts").remove(p);
			for (JSONObject c : st.where("comments", "cardId", p.getLong("id"))) {
				st.list("comments").removeAll(st.where("comments", "parentId", c.getLong("id")));
				st.list("comments").remove(c);
			}
			if (me != author) {
				s.im.push(st.find("users", author).getString("account"), "MODERATEDELETED", new JSONObject()
						.put("title", StubServer.b64("帖子被删除"))
						.put("tip_content", StubServer.b64("您在" + b.getString("plateName") + "的帖子“" + p.getString("cardTitle") + "”已被版主删除")));
			}
			return StubServer.ok(null);
		});
		s.apis.put("/loadboardattention", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			long me = req.user.getLong("id");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject b : st.list("boards")) {
				if (Shapes.contains(Shapes.arr(b, "followers"), me)) {
					l.add(new JSONObject().put("id", b.getLong("id")).put("plateName", StubServer.b64(b.getString("plateName")))
							.put("viewImg", StubServer.b64(b.optString("viewImg"))).put("isRemind", Shapes.contains(Shapes.arr(b, "reminds"), me)));
				}
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/boardremind", req -> {
			JSONObject b = board(st, req);
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			long me = req.user.getLong("id");
			if (!Shapes.contains(Shapes.arr(b, "followers"), me)) {
				return StubServer.fail("请先关注该版块");
			}
			// upOrDown is the isRemind the client last loaded: true turns the reminders off, false turns them on
			JSONArray r = Shapes.arr(b, "reminds");
			if (req.param.optBoolean("upOrDown") == Shapes.contains(r, me)) {
				Shapes.toggle(r, me);
			}
			return StubServer.ok(null);
		});
	}

	/** A board (plain text) with its post counts, and whether me signed in today and follows it. */
	public static JSONObject plate(Store st, JSONObject b, JSONObject me) throws Exception {
		List<JSONObject> posts = st.where("posts", "boardId", b.getLong("id"));
		int active = 0;
		for (JSONObject p : posts) {
			active += p.optString("newAnswertime").startsWith(today()) ? 1 : 0;
		}
		JSONObject m = st.find("users", b.optLong("moderatorId"));
		return new JSONObject().put("id", b.getLong("id")).put("plateName", b.getString("plateName")).put("viewImg", b.optString("viewImg"))
				.put("moderatorId", b.optLong("moderatorId")).put("moderatorName", m == null ? "" : m.optString("name"))
				.put("boardCardCount", posts.size()).put("activeCardCount", active)
				.put("isSign", me != null && today().equals(signs(b).optString(me.getString("id"))))
				.put("isAttention", me != null && Shapes.contains(Shapes.arr(b, "followers"), me.getLong("id")));
	}

	/** The board board_id names. */
	private static JSONObject board(Store st, StubServer.Req req) {
		return st.find("boards", req.id("board_id"));
	}

	private static JSONObject signs(JSONObject b) throws Exception {
		if (b.optJSONObject("signs") == null) {
			b.put("signs", new JSONObject());
		}
		return b.getJSONObject("signs");
	}

	/** One page of the comments on a post (key cardId) or an activity (key activityId), newest first unless asked otherwise. */
	static String comments(Store st, StubServer.Req req, String key, long id) throws Exception {
		List<JSONObject> cs = st.where("comments", key, id), l = new ArrayList<JSONObject>();
		if (!"desc".equals(req.str("order_type"))) {
			Collections.reverse(cs);
		}
		for (JSONObject c : cs) {
			l.add(Shapes.comment(st, c));
		}
		return StubServer.ok(StubServer.page(l, req));
	}

	/** Keeps the uploaded pictures (postImg.jpg parts) and gives back their paths. */
	static List<String> keep(StubServer s, StubServer.Req req) {
		List<String> pics = new ArrayList<String>();
		for (byte[] f : req.files.getOrDefault("postImg.jpg", new ArrayList<byte[]>())) {
			pics.add(s.keep("upload", ".jpg", f));
		}
		return pics;
	}

	/** Keeps the uploaded voice clip (voiceFile.mp4) on o as voicePath and voiceLength. */
	static JSONObject voice(StubServer s, StubServer.Req req, JSONObject o) throws Exception {
		List<byte[]> v = req.files.get("voiceFile.mp4");
		return o.put("voicePath", v == null ? "" : s.keep("upload", ".mp4", v.get(0))).put("voiceLength", v == null ? "0" : req.str("voice_length"));
	}

	private static String today() {
		return TimeUtil.getNowtime().substring(0, 10);
	}
}
