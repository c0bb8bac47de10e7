package com.dorlerex.stub;

import com.dorlerex.wmh.tools.MapUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/** Part of the stand-in backend ({@link StubServer}): the life services (movies, jobs, restaurants, nearby businesses, information). */
public class ServiceApi {

	public static void register(final StubServer s) {
		final Store st = s.store;
		s.apis.put("/loadmovie", req -> list(st, "movies", "", req, "htmlPath", "title", "linkman", "linkphone", "imgPath"));
		s.apis.put("/loadfindjob", req -> list(st, "jobs", "", req, "htmlPath", "title", "linkmail", "linkman", "linkphone", "type",
				"tipContent"));
		s.apis.put("/loadreservation", req -> list(st, "reservations", req.str("type"), req, "name", "htmlPath", "address", "linkman",
				"linkphone", "imgPath"));
		s.apis.put("/loadinformation", req -> list(st, "information", req.str("type"), req, "address", "imgPath", "htmlPath", "title",
				"linkman", "linkphone"));
		s.apis.put("/loadround", req -> {
			double lng = req.param.optDouble("lng", 0), lat = req.param.optDouble("lat", 0);
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject b : ofType(st, "businesses", req.str("type"))) {
				if (distance(lng, lat, b.getDouble("lng"), b.getDouble("lat")) <= req.param.optInt("round")) {
					near.add(b);
				}
			}
			near.sort(Comparator.comparingDouble(b -> distance(lng, lat, b.optDouble("lng"), b.optDouble("lat"))));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject b : near) {
				JSONObject c = StubServer.enc(b, "htmlPath", "title", "imgPath", "linkman", "linkphone", "address");
				c.remove("id");
				l.add(c);
			}
			return StubServer.ok(StubServer.page(l, req));
		});
	}

	/** One page of a list (of one type when type is not ""), Base64 on the named fields. */
	private static String list(Store st, String name, String type, StubServer.Req req, String... b64) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : ofType(st, name, type)) {
			l.add(StubServer.enc(o, b64));
		}
		return StubServer.ok(StubServer.page(l, req));
	}

	/** The items of a list whose type is the given code (the client may send it lower-case), or all when it is "". */
	private static List<JSONObject> ofType(Store st, String name, String type) {
		return type.isEmpty() ? st.list(name) : st.where(name, "type", type.toUpperCase());
	}

	/** The distance in metres the client itself computes for a business. */
	private static double distance(double lng1, double lat1, double lng2, double lat2) {
		return MapUtil.DistanceOfTwoPoints(lng1, lat1, lng2, lat2, MapUtil.GaussSphere.Beijing54);
	}
}
