package com.dorlerex.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the stand-in backend ({@link StubServer}): the start's endpoints (home page, news list, contact us). */
public class StartApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/hotinfos", req -> {
			JSONObject d = new JSONObject();
			JSONArray news = new JSONArray(), acts = new JSONArray(), groups = new JSONArray(), cards = new JSONArray();
			for (JSONObject n : top(newest(st))) {
				news.put(Shapes.news(n));
			}
			for (JSONObject a : top(st.list("activities"))) {
				acts.put(Shapes.activity(st, a, req.user));
			}
			for (JSONObject g : top(st.list("groups"))) {
				groups.put(Shapes.group(st, g, req.user));
			}
			for (JSONObject p : top(st.list("posts"))) {
				cards.put(Shapes.post(st, p));
			}
			return StubServer.ok(d.put("news", news).put("activitys", acts).put("groups", groups).put("cards", cards));
		});
		s.apis.put("/loadnews", req -> {
			long row = req.id("row_index");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject n : newest(st)) {
				if (row <= 0 || n.getLong("id") < row) {
					l.add(Shapes.news(n));
				}
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/contactus", req -> StubServer.ok(StubServer.enc(st.settings.getJSONObject("contactus"), "linkman", "address")));
	}

	/** The news, newest first (the client pages on with row_index = the smallest id it has). */
	private static List<JSONObject> newest(Store st) {
		List<JSONObject> l = new ArrayList<JSONObject>(st.list("news"));
		l.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		return l;
	}

	/** The newest few of a list, as the home page's carousels show. */
	private static List<JSONObject> top(List<JSONObject> l) {
		return l.subList(0, Math.min(5, l.size()));
	}
}
