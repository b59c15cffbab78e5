// Stand-in for the app's server, which can't be had: HTTP part (reached as the JVM's HTTP proxy for app.example) and start/stop.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start with {@link #start()} and stop with {@link #stop()}. System properties: http.proxyPort
 * (HTTP port, default 18080; the app reaches http://app.example/web through it as its proxy),
 * server.cmPort (CM socket port, default a free one), server.seed (optional JSON file for what no
 * screen creates: users[], groups[] and activities[] and rooms[] each with members[{userid,type}],
 * redpackets[], funds[], appconstants{}, version{newver{url,remark,ismust}}, universities[]),
 * server.fivespotMillis (five-spot chat length, default 5 min).
 * The HTTP part serves /web/... (absolute proxy URIs or plain paths) and the download of uploaded
 * files by uuid anywhere else (the login reply's resdownaddr/rescdnaddr + "/type/uuid").
 */
public final class AppServer {
	private static HttpServer http;
	private static ExecutorService pool;
	private static int httpPort, cmPort;

	private AppServer() {}

	public static synchronized void start() throws Exception {
		if (http != null) return;
		reset();
		httpPort = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
		cmPort = CmSocket.start(Integer.parseInt(System.getProperty("server.cmPort", "0")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 50);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException { serve(ex); }
		});
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-http");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
		http = null;
		pool = null;
		CmSocket.stop();
		PayCmds.stopTimer();
	}

	/** Forgets all state (and reloads the seed file) without restarting. */
	public static void reset() throws Exception {
		State.reset();
		String seed = System.getProperty("server.seed");
		if (seed != null && !seed.isEmpty()) State.seed(seed);
	}

	public static int httpPort() { return httpPort; }

	public static int cmPort() { return cmPort; }

	/** The last captcha issued for mobile (what the SMS would have carried). */
	public static String captcha(String mobile) {
		synchronized (State.class) { return State.captchas.get(mobile); }
	}

	/** Marks an online-pay order paid (a test's own call; the server itself never does). */
	public static boolean setPaid(long orderid) { return PayCmds.setPaid(orderid); }

	/** Runs the server until killed: java -Dhttp.proxyPort=18080 [-Dserver.seed=file.json] server.AppServer */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server: http 127.0.0.1:" + httpPort + ", cm 127.0.0.1:" + cmPort);
		Thread.currentThread().join();
	}

	// ---------- session ----------
	/** The user of a request: _uid/_tkn from the body or the headers; -1 for a token that does not match. */
	static long sessionUser(JSONObject body, Headers h) {
		String uid = body.optString("_uid", ""), tkn = body.optString("_tkn", "");
		if (h != null) {
			if (uid.isEmpty() || uid.equals("0")) uid = h.getFirst("_uid") == null ? "" : h.getFirst("_uid");
			if (tkn.isEmpty() || tkn.equals("null")) tkn = h.getFirst("_tkn") == null ? "" : h.getFirst("_tkn");
		}
		synchronized (State.class) {
			if (!tkn.isEmpty() && !tkn.equals("null")) {
				Long u = State.tokens.get(tkn);
				if (u == null || (!uid.isEmpty() && !uid.equals("0") && !uid.equals(String.valueOf(u)))) return -1;
				return u;
			}
			try {
				long u = Long.parseLong(uid);
				return State.users.containsKey(u) ? u : -1;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/** The addresses the login and reconnect replies give (this server's loopback ports). */
	static JSONObject addresses(JSONObject r) {
		String base = "http://127.0.0.1:" + httpPort;
		String[][] kv = { { "servaddr", base + "/web" }, { "resupaddr", base + "/web" }, { "resdownaddr", base + "/res/down" },
				{ "rescdnaddr", base + "/res/cdn" }, { "shareaddr", base + "/share" }, { "tenpayaddr", base + "/pay/tenpay" },
				{ "alipayaddr", base + "/pay/alipay" } };
		for (String[] p : kv) State.put(r, p[0], p[1]);
		State.put(r, "cmaddr", "127.0.0.1");
		State.put(r, "cmport", cmPort);
		State.put(r, "hbinterval", 60000);
		State.put(r, "time", State.now());
		return r;
	}

	// ---------- HTTP ----------
	private static void serve(HttpExchange ex) throws IOException {
		try {
			URI u = ex.getRequestURI();
			String path = u.getRawPath() == null ? "/" : u.getRawPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = parseForm(u.getRawQuery());
			if (path.startsWith("/web/")) {
				JSONObject r = web(path.substring(4), ex, q, body);
				if (r != null) { send(ex, 200, "application/json; charset=UTF-8", r.toString().getBytes("UTF-8")); return; }
			}
			if (path.equals("/place/nearby/pois.json") || path.equals("/place/pois/search.json")) {
				send(ex, 200, "application/json; charset=UTF-8", FindCmds.places(q, path.contains("nearby")).toString().getBytes("UTF-8"));
				return;
			}
			byte[] file = download(path, q);
			if (file != null) send(ex, 200, "application/octet-stream", file);
			else send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static JSONObject web(String p, HttpExchange ex, Map<String, String> q, byte[] body) throws Exception {
		Headers h = ex.getRequestHeaders();
		String text = new String(body, "UTF-8").trim();
		Map<String, String> f = new HashMap<>(q);
		if (!p.startsWith("/upload/") && !text.startsWith("{")) f.putAll(parseForm(text));
		if (!p.startsWith("/upload/") && text.startsWith("{")) {
			JSONObject j = new JSONObject(text);
			for (java.util.Iterator<String> it = j.keys(); it.hasNext();) { String k = it.next(); f.put(k, j.optString(k)); }
		}
		switch (p) {
		case "/account/register": return Account.register(f);
		case "/account/login": return Account.login(f);
		case "/account/publiclogin": return Account.publicLogin(f);
		case "/account/updatepassword": return Account.updatePassword(f);
		case "/account/fetchpassword": return Account.fetchPassword(f);
		case "/sys/captcha": return Account.captcha(f);
		case "/service/bindmobile": return Account.bindMobile(f, sessionUser(new JSONObject(f), h), true);
		case "/service/unbindmobile": return Account.bindMobile(f, sessionUser(new JSONObject(f), h), false);
		case "/service/reconnect":
			return sessionUser(new JSONObject(f), h) > 0 ? addresses(State.ok()) : State.code(1);
		case "/service/excute": {
			JSONObject req = text.startsWith("{") ? new JSONObject(text) : new JSONObject(f);
			long uid = sessionUser(req, h);
			if (uid <= 0) return State.code(1);
			int cmd = Integer.parseInt(h.getFirst("_cmdid"));
			return State.execute(cmd, req, uid);
		}
		case "/sys/appconstants": return Account.appConstants(f);
		case "/sys/firstopen": return State.ok();
		case "/sys/version": {
			synchronized (State.class) { return State.merge(State.ok(), State.version); } // a newer version only when seeded (newver{url,remark,ismust})
		}
		case "/sys/universitylist": return Account.universities(f);
		case "/sys/usertaginfo": {
			synchronized (State.class) {
				Object tags = State.appConstants.opt("usertag");
				JSONArray l = tags instanceof JSONArray ? (JSONArray) tags : tags != null ? new JSONArray(tags.toString()) : new JSONArray();
				return State.o("doneCode", 0, "list", l);
			}
		}
		case "/upload/singlefile": return upload(body, h, false);
		case "/upload/multifiles": return upload(body, h, true);
		default: return null;
		}
	}

	/** Stores an upload: one file (uuid) or the entries of a zip in the order of header res (uuids a|b). */
	private static JSONObject upload(byte[] body, Headers h, boolean multi) throws IOException {
		if (multi) {
			List<String> names = new ArrayList<>();
			List<byte[]> datas = new ArrayList<>();
			ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(body));
			ZipEntry e;
			while ((e = z.getNextEntry()) != null) {
				if (e.isDirectory()) continue;
				String n = e.getName();
				names.add(n.substring(n.lastIndexOf('/') + 1));
				datas.add(readAll(z));
			}
			if (names.isEmpty()) { names.add(""); datas.add(body); }
			String res = h.getFirst("res");
			List<Integer> order = new ArrayList<>();
			if (res != null) for (String n : res.split("[|;]")) {
				int i = names.indexOf(n);
				while (i >= 0 && order.contains(i)) { int j = names.subList(i + 1, names.size()).indexOf(n); i = j < 0 ? -1 : i + 1 + j; }
				if (i >= 0) order.add(i);
			}
			for (int i = 0; i < names.size(); i++) if (!order.contains(i)) order.add(i);
			StringBuilder sb = new StringBuilder();
			List<String> ids = new ArrayList<>();
			synchronized (State.class) {
				for (int i : order) {
					String id = State.newUuid();
					State.uploads.put(id, datas.get(i));
					ids.add(id);
				}
			}
			// uuids keep the separators of res ("s|b;s|b;" gives "u1|u2;u3|u4;"); files res does not name follow with '|'
			int k = 0;
			boolean inName = false;
			for (char c : (res == null ? "" : res).toCharArray()) {
				if (c == '|' || c == ';') { sb.append(c); inName = false; }
				else if (!inName && k < ids.size()) { sb.append(ids.get(k++)); inName = true; }
			}
			for (; k < ids.size(); k++) { if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '|' && sb.charAt(sb.length() - 1) != ';') sb.append('|'); sb.append(ids.get(k)); }
			// src 1: the uploads are the session user's new head, small then big
			if ("1".equals(h.getFirst("src")) && ids.size() >= 2) synchronized (State.class) {
				long uid = sessionUser(new JSONObject(), h);
				if (uid > 0) { State.put(State.user(uid), "shead", ids.get(0)); State.put(State.user(uid), "bhead", ids.get(1)); }
			}
			return State.o("doneCode", 0, "uuids", sb.toString(), "_size", body.length);
		}
		String id = State.newUuid();
		synchronized (State.class) { State.uploads.put(id, body); }
		return State.o("doneCode", 0, "uuid", id);
	}

	/** A stored file named by any path segment (extension ignored) or query value. */
	private static byte[] download(String path, Map<String, String> q) {
		List<String> keys = new ArrayList<>(q.values());
		for (String s : path.split("/")) {
			keys.add(s);
			if (s.contains(".")) keys.add(s.substring(0, s.indexOf('.')));
		}
		synchronized (State.class) {
			for (String k : keys) if (State.uploads.containsKey(k)) return State.uploads.get(k);
		}
		return null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			try {
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				// skip malformed pair
			}
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
