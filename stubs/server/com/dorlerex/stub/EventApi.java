package com.dorlerex.stub;

import com.dorlerex.wmh.tools.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): activities (list, sign-up, comments, publishing). A sign-up is
 * pushed to the organiser (JOINACTIVITY), a new activity to every other user (ACTIVITY).
 */
public class EventApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/loadactivity", req -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : st.list("activities")) {
				l.add(Shapes.activity(st, a, req.user));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/joinactivity", req -> {
			JSONObject a = st.find("activities", req.id("activity_id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (a == null) {
				return StubServer.fail("活动不存在");
			}
			JSONArray joins = a.getJSONArray("joins");
			if (Shapes.contains(joins, req.user.getLong("id"))) {
				return StubServer.fail("您已报名该活动");
			} else if (a.getString("endDatetime").compareTo(TimeUtil.getNowtime()) < 0) {
				return StubServer.fail("报名已截止");
			}
			joins.put(req.user.getLong("id"));
			JSONObject organiser = st.find("users", a.getLong("authorId"));
			s.im.push(organiser.getString("account"), "JOINACTIVITY", Shapes.activity(st, a, organiser)
					.put("title", StubServer.b64(req.user.optString("name") + "报名了您的活动")));
			return StubServer.ok(null);
		});
		s.apis.put("/loadactivitycomment", req -> BoardApi.comments(st, req, "activityId", req.id("activity_id")));
		s.apis.put("/writeactivitycomment", req -> {
			JSONObject a = st.find("activities", req.id("activity_id"));
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (a == null) {
				return StubServer.fail("活动不存在");
			}
			String now = TimeUtil.getNowtime();
			st.add("comments", BoardApi.voice(s, req, new JSONObject().put("activityId", a.getLong("id"))
					.put("commenterId", req.user.getLong("id")).put("content", req.text("content")).put("commentDate", now)
					.put("floor", st.where("comments", "activityId", a.getLong("id")).size() + 1)
					.put("imagePath", String.join(",", BoardApi.keep(s, req)))));
			a.put("newAnswerDatetime", now);
			req.user.put("integral", req.user.optInt("integral") + 2);
			return StubServer.ok(null);
		});
		s.apis.put("/writeactivity", req -> {
			String start = req.str("start_datetime"), end = req.str("end_datetime");
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (req.text("title").trim().isEmpty()) {
				return StubServer.fail("请输入活动标题");
			} else if (end.compareTo(start) > 0) {
				return StubServer.fail("报名截止时间不能晚于活动开始时间");
			}
			String now = TimeUtil.getNowtime();
			JSONObject a = st.add("activities", new JSONObject().put("activityName", req.text("title"))
					.put("activityContent", req.text("content")).put("activityType", req.text("activity_type")).put("createDate", now)
					.put("newAnswerDatetime", now).put("authorId", req.user.getLong("id")).put("startDatetime", start)
					.put("endDatetime", end).put("isGf", false).put("clickCount", 0).put("joins", new JSONArray()));
			for (JSONObject u : st.list("users")) {
				if (u.getLong("id") != req.user.getLong("id")) {
					s.im.push(u.getString("account"), "ACTIVITY",
							Shapes.activity(st, a, u).put("title", StubServer.b64("新活动：" + req.text("title"))));
				}
			}
			return StubServer.ok(null);
		});
	}
}
