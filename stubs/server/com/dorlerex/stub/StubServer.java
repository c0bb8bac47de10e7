package com.dorlerex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which can't be had: one small program holding the HTTP API under /wmh (server_url),
 * the files and pages WebviewUtil points at under /web/ (web_address), the IM socket server ({@link ImServer},
 * socket_address:socket_port), the analytics gateway under /playdata (playdata_url) and an admin entry under /admin.
 * State lives in memory ({@link Store}), starting from stubs/server/seed.json.
 *
 * Reply envelope (shared with the client's ResultUtil): one JSON object on one line, UTF-8,
 *   {"status":"success","msg":"...","data":...}   or   {"status":"fail","msg":"<reason shown to the user>"}
 * always with HTTP 200. Text fields the client Base64-decodes are sent Base64 (shared/inventory/api.md).
 *
 * Admin entry (what an administrator does on the real backend): POST /admin/<action> with form field param (JSON), e.g.
 *   curl -d 'param={"title":"t","content":"c"}' http://127.0.0.1:18080/admin/news
 * Actions are registered by the Api classes beside this one. A check code that a real server would text or mail is
 * printed on the console ("[sms] ...").
 *
 * Start: mvn -q test-compile exec:java   (HTTP on 127.0.0.1:18080, IM on 127.0.0.1:18090)
 */
public class StubServer {

	public static final int HTTP_PORT = 18080;
	public static final int IM_PORT = 18090;
	/** Where the files and pages under /web/ are served (web_address), for the replies the client uses as given. */
	public static final String WEB = "http://127.0.0.1:" + HTTP_PORT + "/web/";

	/** One endpoint: computes the reply text from the request and the state. */
	public interface Api {
		String handle(Req req) throws Exception;
	}

	/** A parsed request: form fields, the param JSON, uploaded files and the user the account/secret_key name. */
	public static class Req {
		public final Map<String, String> form = new HashMap<String, String>();
		public final Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();
		public JSONObject param = new JSONObject();
		public JSONObject user;

		public String str(String key) {
			return param.optString(key, "");
		}

		public String text(String key) {
			return unb64(param.optString(key, ""));
		}

		public long id(String key) {
			return param.optLong(key, 0);
		}
	}

	public final Store store;
	public final ImServer im;
	public final Map<String, Api> apis = new HashMap<String, Api>();
	public final Map<String, Api> admin = new HashMap<String, Api>();
	/** Files served under /web/: uploads, pictures, pages. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Analytics reports received by the gateway. */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	private HttpServer http;

	public StubServer() throws Exception {
		store = new Store(new JSONObject(new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8)));
		im = new ImServer(this);
		Apis.registerAll(this);
		for (String list : new String[] { "users", "news", "boards", "posts", "activities", "groups", "shop", "movies", "jobs",
				"reservations", "businesses", "information" }) {
			for (JSONObject o : store.list(list)) {
				publish(o);
			}
		}
		JSONObject s = store.settings;
		for (String page : new String[] { "about", "product", "scorerule" }) {
			files.put(page + ".html", html(page, s.optString(page)));
		}
		JSONObject v = s.getJSONObject("version");
		files.put(v.getString("remarkPath"), html("v" + v.getString("code"), v.getString("remark")));
		files.put(v.getString("apkPath"), ("apk " + v.getString("code")).getBytes(StandardCharsets.UTF_8));
	}

	/** Makes the page (htmlPath) and the pictures (viewImg, imgPath, top_img) an object names, as the admin site would. */
	public void publish(JSONObject o) throws IOException {
		String page = o.optString("htmlPath");
		if (!page.isEmpty() && !files.containsKey(page)) {
			String title = o.optString("title", o.optString("cardTitle", o.optString("name", o.optString("activityName"))));
			files.put(page, html(title, o.optString("content", o.optString("cardContent", o.optString("tipContent",
					o.optString("activityContent", o.optString("address")))))));
		}
		for (String img : new String[] { "viewImg", "imgPath", "top_img" }) {
			String path = o.optString(img);
			if (!path.isEmpty() && !files.containsKey(path)) {
				java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = bi.getGraphics();
				g.setColor(new java.awt.Color(path.hashCode() | 0x808080)); // a light colour of its own, so pictures tell apart
				g.fillRect(0, 0, 48, 48);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				javax.imageio.ImageIO.write(bi, "png", png);
				files.put(path, png.toByteArray());
			}
		}
	}

	private static byte[] html(String title, String body) {
		return ("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static Path seedPath() {
		Path p = Paths.get("stubs/server/seed.json");
		return Files.exists(p) ? p : Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json");
	}

	public StubServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		http.createContext("/", this::serve);
		http.start();
		im.start(IM_PORT);
		return this;
	}

	public void stop() {
		im.stop();
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new StubServer().start();
		System.out.println("stand-in server: http://127.0.0.1:" + HTTP_PORT + "/wmh, IM 127.0.0.1:" + IM_PORT);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		try {
			if (path.startsWith("/web/")) {
				byte[] f = files.get(path.substring(5));
				send(ex, f == null ? 404 : 200, type(path), f == null ? new byte[0] : f);
			} else if (path.equals("/playdata")) {
				send(ex, gateway(body), "text/plain", new byte[0]);
			} else {
				boolean isAdmin = path.startsWith("/admin/");
				Api api = isAdmin ? admin.get(path.substring(6)) : apis.get(path.startsWith("/wmh/") ? path.substring(4) : path);
				if (api == null) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				Req req = parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
				String reply;
				synchronized (store) {
					reply = api.handle(req);
				}
				send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private int gateway(byte[] body) {
		try {
			JSONObject report = new JSONObject(new String(body, StandardCharsets.UTF_8));
			synchronized (reports) {
				reports.add(report);
			}
			return 200;
		} catch (Exception e) {
			return 400;
		}
	}

	private Req parse(String contentType, byte[] body) throws Exception {
		Req req = new Req();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(req, "--" + contentType.substring(contentType.indexOf("boundary=") + 9), body);
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					req.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String param = req.form.get("param");
		if (param != null && param.trim().startsWith("{")) {
			req.param = new JSONObject(param);
		}
		String account = req.form.containsKey("account") ? req.form.get("account") : req.param.optString("account", "");
		JSONObject u = store.user(account);
		if (u != null && u.optString("secretKey").equals(req.form.get("secret_key"))) {
			req.user = u;
		}
		return req;
	}

	private static void parseMultipart(Req req, String boundary, byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attr(headers, "name");
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				req.files.computeIfAbsent(name, k -> new ArrayList<byte[]>()).add(bytes);
			} else {
				req.form.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(";" + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(" " + key + "=\"");
		}
		int start = i + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	/** Keeps an uploaded file under /web/ and gives back its relative path. */
	public String keep(String folder, String ext, byte[] bytes) {
		String path = folder + "/" + (files.size() + 1) + "_" + System.nanoTime() + ext;
		files.put(path, bytes);
		return path;
	}

	private static String type(String path) {
		return path.endsWith(".html") ? "text/html; charset=UTF-8" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png"
				: "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- replies and Base64 ----

	public static String ok(Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", "success").put("msg", "").put("data", data == null ? new JSONObject() : data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	public static String fail(String msg) {
		return "{\"status\":\"fail\",\"msg\":" + JSONObject.quote(msg) + "}";
	}

	public static String b64(String s) {
		return s == null ? "" : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String unb64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** A copy of o with the named fields Base64-encoded, as the client decodes them. */
	public static JSONObject enc(JSONObject o, String... b64Fields) throws Exception {
		JSONObject c = new JSONObject(o.toString());
		for (String f : b64Fields) {
			c.put(f, b64(o.optString(f, "")));
		}
		return c;
	}

	/** One page (1-based page_number, page_size) of a list. */
	public static JSONArray page(List<JSONObject> all, Req req) {
		int size = req.param.optInt("page_size", 25), from = (Math.max(1, req.param.optInt("page_number", 1)) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			a.put(all.get(i));
		}
		return a;
	}
}
