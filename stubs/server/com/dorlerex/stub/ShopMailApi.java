package com.dorlerex.stub;

import com.dorlerex.wmh.tools.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Part of the stand-in backend ({@link StubServer}): the points shop and the letters to the school (mailbox). */
public class ShopMailApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/loadshop", req -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : st.list("shop")) {
				l.add(shop(o));
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/myexchange", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			}
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject e : st.where("exchanges", "userId", req.user.getLong("id"))) {
				JSONObject c = shop(st.find("shop", e.getLong("shopId")));
				JSONObject x = StubServer.enc(e, "linkman", "linkphone", "address", "remark");
				x.remove("id"); // the row stays the item: its detail page and exchange use the item's id
				x.remove("userId");
				x.remove("shopId");
				for (java.util.Iterator<String> k = x.keys(); k.hasNext();) {
					String key = k.next();
					c.put(key, x.get(key));
				}
				l.add(c);
			}
			return StubServer.ok(StubServer.page(l, req));
		});
		s.apis.put("/exchangeshop", req -> {
			JSONObject u = req.user, p = st.find("shop", req.id("shop_id"));
			if (u == null) {
				return StubServer.fail("请先登录");
			} else if (p == null) {
				return StubServer.fail("商品不存在");
			} else if (u.optInt("integral") < p.getInt("needScore")) {
				return StubServer.fail("积分不足");
			} else if (p.getInt("stock") - p.getInt("sales") <= 0) {
				return StubServer.fail("库存不足");
			}
			u.put("integral", u.optInt("integral") - p.getInt("needScore"));
			p.put("sales", p.getInt("sales") + 1);
			st.add("exchanges", new JSONObject().put("userId", u.getLong("id")).put("shopId", p.getLong("id"))
					.put("changeDate", TimeUtil.getNowtime()).put("changeScore", p.getInt("needScore"))
					.put("linkman", req.text("linkman")).put("linkphone", req.text("linkphone")).put("address", req.text("address"))
					.put("remark", req.text("remark")).put("statu", "D").put("yDate", ""));
			return StubServer.ok(null);
		});
		s.apis.put("/loadopenletter", req -> letters(st.where("letters", "isOpen", true), req));
		s.apis.put("/loadmyletter", req -> req.user == null ? StubServer.fail("请先登录")
				: letters(st.where("letters", "account", req.user.getString("account")), req));
		s.apis.put("/writeletter", req -> {
			if (req.user == null) {
				return StubServer.fail("请先登录");
			} else if (req.text("title").trim().isEmpty()) {
				return StubServer.fail("请输入标题");
			} else if (req.text("content").trim().isEmpty()) {
				return StubServer.fail("请输入内容");
			}
			st.add("letters", new JSONObject().put("account", req.user.getString("account")).put("title", req.text("title"))
					.put("content", req.text("content")).put("linkman", req.text("linkman")).put("linkphone", req.text("linkphone"))
					.put("address", req.text("address")).put("isOpen", req.param.optBoolean("is_open"))
					.put("createDate", TimeUtil.getNowtime()).put("isFeedBack", false).put("feedback", "").put("feedbackDate", ""));
			return StubServer.ok(null);
		});
	}

	private static JSONObject shop(JSONObject o) throws Exception {
		return StubServer.enc(o, "name", "imgPath", "tipContent", "htmlPath");
	}

	private static String letters(List<JSONObject> all, StubServer.Req req) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : all) {
			JSONObject c = StubServer.enc(m, "title", "content", "feedback");
			l.add(new JSONObject(c, new String[] { "id", "title", "content", "isFeedBack", "feedback", "isOpen", "feedbackDate" }));
		}
		return StubServer.ok(StubServer.page(l, req));
	}
}
