package com.dorlerex.stub;

import com.dorlerex.wmh.tools.TimeUtil;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): chat. A message to a user goes to them as an ACCMSG push, a group
 * message as a GROUPMSG push to the other members; a picture or voice is kept under /web/msg/.
 */
public class ChatApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/writemsg", req -> {
			JSONObject to = st.find("users", req.id("user_id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (to == null) {
				return StubServer.fail("用户不存在");
			}
			s.im.push(to.getString("account"), "ACCMSG", msg(s, req));
			return StubServer.ok(null);
		});
		s.apis.put("/sendgroupmsg", req -> {
			JSONObject g = st.find("groups", req.id("group_id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (g == null || !Shapes.contains(g.getJSONArray("members"), req.user.getLong("id"))) {
				return StubServer.fail("您不是该群组成员");
			}
			req.user.put("lastActivetime", TimeUtil.getNowtime());
			JSONObject m = msg(s, req).put("group_id", g.getLong("id")).put("group_name", StubServer.b64(g.getString("name")));
			JSONArray members = g.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				if (members.getLong(i) != req.user.getLong("id")) {
					s.im.push(st.find("users", members.getLong(i)).getString("account"), "GROUPMSG", new JSONObject(m.toString()));
				}
			}
			return StubServer.ok(null);
		});
		s.apis.put("/loadcustomservice", req -> {
			JSONArray l = new JSONArray();
			for (JSONObject u : st.where("users", "user_type", "KF")) {
				l.put(new JSONObject().put("id", u.getLong("id")).put("name", StubServer.b64(u.optString("name")))
						.put("profile", StubServer.b64(u.optString("profile"))).put("score", u.optDouble("score", 0))
						.put("topImg", StubServer.b64(u.optString("top_img"))).put("sex", StubServer.b64(u.optString("sex"))));
			}
			return StubServer.ok(l);
		});
	}

	/** The push data of a message from req.user (content: TEXT Base64 text, VOICE seconds, IMAGE ""; fname: the kept file). */
	private static JSONObject msg(StubServer s, StubServer.Req req) throws Exception {
		String type = req.str("type"), fname = "";
		Object content = "";
		if ("TEXT".equals(type)) {
			content = req.str("content");
		} else if ("VOICE".equals(type)) {
			content = req.param.optInt("content", req.param.optInt("length"));
			fname = s.keep("msg", ".mp4", req.files.get("voiceFile.mp4").get(0));
		} else {
			fname = s.keep("msg", ".jpg", req.files.get("imageFile.jpg").get(0));
		}
		JSONObject me = req.user;
		return new JSONObject().put("msg_type", type).put("time", TimeUtil.getNowtime()).put("user_name", StubServer.b64(me.optString("name")))
				.put("user_id", me.getLong("id")).put("user_top_img", StubServer.b64(me.optString("top_img"))).put("content", content)
				.put("fname", StubServer.b64(fname));
	}
}
