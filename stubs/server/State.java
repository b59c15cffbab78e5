// Stand-in for the app's server, which can't be had: in-memory state filled only by what apps send (and an optional seed file).
package server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** All state of the stand-in server, guarded by the class lock; plus the command router and helpers. */
final class State {
	private State() {}

	static long nextId = 100001;
	static int pushSeq = 1;
	static final Random RND = new Random();

	// accounts
	static final Map<Long, JSONObject> users = new LinkedHashMap<>();      // uid -> profile
	static final Map<Long, String> passwd = new HashMap<>();              // uid -> password as sent (encrypted form)
	static final Map<Long, String> payPasswd = new HashMap<>();
	static final Map<String, Long> byMobile = new HashMap<>();
	static final Map<String, Long> byPubid = new HashMap<>();
	static final Map<String, Long> tokens = new HashMap<>();              // token -> uid
	static final Map<String, String> captchas = new HashMap<>();          // mobile -> code
	static final Map<Long, JSONObject> notifyConfig = new HashMap<>();
	// relations: uid -> (other uid -> time)
	static final Map<Long, Map<Long, Long>> friends = new HashMap<>();
	static final Map<Long, Map<Long, Long>> attention = new HashMap<>();
	static final Map<Long, Map<Long, Long>> blacklist = new HashMap<>();
	static final Map<Long, Integer> friendVersion = new HashMap<>();
	static final Map<Long, List<JSONObject>> visitors = new HashMap<>();  // uid -> [{userid, visittime}]
	static final Map<Long, List<JSONObject>> impress = new HashMap<>();   // uid -> [{tagid, from}]
	// groups, parties, rooms: id -> info; id -> (member uid -> member record)
	static final Map<Long, JSONObject> groups = new LinkedHashMap<>();
	static final Map<Long, Map<Long, JSONObject>> groupMembers = new HashMap<>();
	static final Map<Long, List<JSONObject>> groupAlbum = new HashMap<>();
	static final Map<Long, JSONObject> activities = new LinkedHashMap<>();
	static final Map<Long, Map<Long, JSONObject>> activityMembers = new HashMap<>();
	static final Map<Long, JSONObject> rooms = new LinkedHashMap<>();
	static final Map<Long, Map<Long, JSONObject>> roomMembers = new HashMap<>();
	static final Map<Long, Map<Long, JSONObject>> clubMembers = new HashMap<>();   // club chat: clubid -> joined uid
	// dynamics and declarations (flag "declaration"), with comments/praises lists inside
	static final Map<Long, JSONObject> dynamics = new LinkedHashMap<>();
	static final Map<Long, Long> replyReadTime = new HashMap<>();
	// five-spot posts by uid, five-spot pairs, red packets, raise funds, orders
	static final Map<Long, JSONObject> fivespots = new LinkedHashMap<>();
	static final Map<Long, JSONObject> redpackets = new LinkedHashMap<>();
	static final Map<Long, JSONObject> funds = new LinkedHashMap<>();
	static final Map<Long, JSONObject> orders = new HashMap<>();
	// uploaded files
	static final Map<String, byte[]> uploads = new HashMap<>();
	// pushes waiting for a user who is not connected
	static final Map<Long, List<Object[]>> offline = new HashMap<>();
	// seeded things no screen creates
	static JSONObject appConstants = new JSONObject();
	static JSONObject version = new JSONObject();
	static JSONArray universities = new JSONArray();
	static final List<JSONObject> coupons = new ArrayList<>();   // {userid, couponsid, type, value, discount, validdate}
	static final List<JSONObject> places = new ArrayList<>();    // businesses for the place search: {title, address, lat, lng}

	static synchronized void reset() {
		nextId = 100001;
		pushSeq = (int) (System.currentTimeMillis() % 1000000000L); // pushes of a restarted server must not repeat old sequences (the app drops repeats)
		PayCmds.chats.clear();
		for (Map<?, ?> m : new Map<?, ?>[] { users, passwd, payPasswd, byMobile, byPubid, tokens, captchas, notifyConfig,
				friends, attention, blacklist, friendVersion, visitors, impress, groups, groupMembers, groupAlbum, activities,
				activityMembers, rooms, roomMembers, clubMembers, dynamics, replyReadTime, fivespots, redpackets, funds, orders, uploads, offline })
			m.clear();
		appConstants = new JSONObject(); version = new JSONObject(); universities = new JSONArray();
		coupons.clear(); places.clear();
	}

	/** Routes one command to its family; returns the reply body (with doneCode). */
	static synchronized JSONObject execute(int cmd, JSONObject req, long uid) {
		try {
			int fam = cmd / 100;
			noteLoc(uid, req);
			JSONObject r;
			if (fam <= 103) r = UserCmds.handle(cmd, req, uid);
			else if (fam <= 105) r = GroupCmds.handle(cmd, req, uid);
			else if (fam == 106) r = PartyCmds.handle(cmd, req, uid);
			else if (fam <= 108) r = DynamicCmds.handle(cmd, req, uid);
			else if (fam == 109) r = PayCmds.handle(cmd, req, uid);
			else r = FindCmds.handle(cmd, req, uid);
			return r == null ? ok() : r;
		} catch (Exception e) {
			e.printStackTrace();
			return code(-1);
		}
	}

	// ---------- pushes ----------
	/** Set by CmSocket while it handles a command: pushes to that command's sender wait in held until its reply is written. */
	static final ThreadLocal<Long> sender = new ThreadLocal<>();
	static final ThreadLocal<List<Object[]>> held = new ThreadLocal<>();

	/** Sends a push to uid now, or keeps it until uid connects. */
	static synchronized void push(long uid, int cmd, JSONObject body) {
		if (held.get() != null && sender.get() == uid) { held.get().add(new Object[] { cmd, body }); return; }
		int seq = pushSeq++;
		if (!CmSocket.deliver(uid, cmd, seq, body)) {
			List<Object[]> l = offline.get(uid);
			if (l == null) offline.put(uid, l = new ArrayList<>());
			l.add(new Object[] { cmd, seq, body });
		}
	}

	/** Hands the kept pushes of uid to its new connection, each marked with _off. */
	static synchronized void flushOffline(long uid) {
		List<Object[]> l = offline.remove(uid);
		if (l == null) return;
		for (Object[] p : l) {
			JSONObject b = (JSONObject) p[2];
			put(b, "_off", String.valueOf(p[1]));
			if (!CmSocket.deliver(uid, (Integer) p[0], (Integer) p[1], b)) { offline.put(uid, new ArrayList<>(l.subList(l.indexOf(p), l.size()))); return; }
		}
	}

	// ---------- helpers ----------
	static JSONObject ok() { return code(0); }

	static JSONObject code(int c) { return o("doneCode", c); }

	static JSONObject fail(int c, String msg) { return o("doneCode", c, "doneMsg", msg); }

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject put(JSONObject j, String k, Object v) {
		try { j.put(k, v); } catch (JSONException e) { throw new RuntimeException(e); }
		return j;
	}

	static JSONObject copy(JSONObject j) {
		try { return new JSONObject(j.toString()); } catch (JSONException e) { throw new RuntimeException(e); }
	}

	/** Copies every field except the session fields (_uid, _tkn, _ver, _tye) into dst. */
	static JSONObject merge(JSONObject dst, JSONObject src, String... skip) {
		Iterator<String> it = src.keys();
		outer: while (it.hasNext()) {
			String k = it.next();
			if (k.startsWith("_")) continue;
			for (String s : skip) if (s.equals(k)) continue outer;
			put(dst, k, src.opt(k));
		}
		return dst;
	}

	static JSONArray arr(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject j : l) a.put(j);
		return a;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		if (a != null) for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
		return l;
	}

	/** The page the request asks for (page from 1, count default 20) of l. */
	static JSONArray page(List<JSONObject> l, JSONObject req) {
		int count = req.optInt("count", 20);
		if (count <= 0) count = 20;
		int pg = Math.max(1, req.optInt("page", 1));
		int from = Math.min(l.size(), (pg - 1) * count), to = Math.min(l.size(), from + count);
		return arr(l.subList(from, to));
	}

	static JSONObject listReply(List<JSONObject> l, JSONObject req) {
		return o("doneCode", 0, "list", page(l, req), "total", l.size());
	}

	static long newId() { return nextId++; }

	static String newUuid() { return UUID.randomUUID().toString().replace("-", ""); }

	/** Server time in seconds, as the app's times are (SysInfo.getCurrentTime); ltime fields are the app's own ms. */
	static long now() { return System.currentTimeMillis() / 1000; }

	static Map<Long, Long> rel(Map<Long, Map<Long, Long>> m, long uid) {
		Map<Long, Long> r = m.get(uid);
		if (r == null) m.put(uid, r = new LinkedHashMap<>());
		return r;
	}

	static <K> Map<Long, JSONObject> members(Map<K, Map<Long, JSONObject>> m, K id) {
		Map<Long, JSONObject> r = m.get(id);
		if (r == null) m.put(id, r = new LinkedHashMap<>());
		return r;
	}

	static JSONObject user(long uid) { return users.get(uid); }

	static String name(long uid) { JSONObject u = users.get(uid); return u == null ? "" : u.optString("username", ""); }

	static final String[] BRIEF = { "username", "sex", "shead", "bhead", "sign", "tags", "birthday", "medal", "vip", "imu",
			"height", "income", "vehiclemodelid", "prove", "starsign", "wants", "contract" };

	/** The short profile that list replies carry (with location fields). */
	static JSONObject brief(long uid) {
		JSONObject u = users.get(uid), b = o("userid", uid);
		for (String k : BRIEF) put(b, k, u == null ? (k.equals("sex") || k.equals("medal") || k.equals("vip") || k.equals("imu") ? (Object) 0 : "") : u.opt(k) == null ? defaultFor(k) : u.opt(k));
		JSONObject loc = u == null ? null : u.optJSONObject("loc");
		put(b, "lng", loc == null ? 0 : loc.optDouble("lng", 0));
		put(b, "lat", loc == null ? 0 : loc.optDouble("lat", 0));
		put(b, "latesttime", loc == null ? 0 : loc.optLong("latesttime", 0));
		put(b, "loc", loc == null ? o("lat", 0, "lng", 0, "latesttime", 0) : loc);
		return b;
	}

	static Object defaultFor(String k) {
		switch (k) {
		case "sex": case "medal": case "vip": case "imu": case "status": case "height": case "income": case "vehiclemodelid": case "prove":
			return 0;
		default:
			return "";
		}
	}

	static double[] loc(long uid) {
		JSONObject u = users.get(uid);
		JSONObject l = u == null ? null : u.optJSONObject("loc");
		return l == null ? null : new double[] { l.optDouble("lat", 0), l.optDouble("lng", 0) };
	}

	/** Stores the caller's position when a request carries lat/lng. */
	static void noteLoc(long uid, JSONObject req) {
		JSONObject u = users.get(uid);
		if (u == null || !req.has("lat") || !req.has("lng")) return;
		put(u, "loc", o("lat", req.optDouble("lat", 0), "lng", req.optDouble("lng", 0), "latesttime", now()));
		if (req.has("citycode")) put(u, "citycode", req.optString("citycode"));
	}

	/** Metres between two points (0 when either is unknown). */
	static long distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	static long distanceTo(JSONObject req, double lat, double lng) {
		if (!req.has("lat") || !req.has("lng")) return 0;
		return distance(req.optDouble("lat", 0), req.optDouble("lng", 0), lat, lng);
	}

	/** Sorts by the distance field, nearest first. */
	static void byDistance(List<JSONObject> l) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) { return Long.compare(a.optLong("distance"), b.optLong("distance")); }
		});
	}

	/** Newest first by the given time field. */
	static void newest(List<JSONObject> l, final String field) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) { return Long.compare(b.optLong(field), a.optLong(field)); }
		});
	}

	/** A sex filter value: 0/1 select that sex, anything else (-1, 2, absent) all. */
	static boolean sexMatches(JSONObject req, long uid) {
		int s = req.optInt("sex", -1);
		if (s != 0 && s != 1) return true;
		JSONObject u = users.get(uid);
		return u != null && u.optInt("sex", -1) == s;
	}

	static boolean cityMatches(JSONObject req, String key, JSONObject item) {
		String c = req.optString(key, "");
		return c.isEmpty() || c.equals("0") || c.equals(item.optString("citycode", c));
	}

	static boolean blocked(long owner, long other) { return rel(blacklist, owner).containsKey(other); }

	static boolean online(long uid) { return CmSocket.isOnline(uid); }

	static Set<Long> ids(Map<Long, ?> m) { return new LinkedHashSet<>(m.keySet()); }

	// ---------- seed ----------
	/** Loads things no screen of the app creates from a JSON file: users, groups, activities, rooms, appconstants, version, universities, redpackets, funds, coupons, places. */
	static synchronized void seed(String path) throws Exception {
		JSONObject s = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		for (JSONObject u : list(s.optJSONArray("users"))) {
			long uid = u.optLong("userid", 0);
			if (uid == 0) uid = newId(); else nextId = Math.max(nextId, uid + 1);
			JSONObject p = merge(o("userid", uid), u, "passwd", "paypasswd");
			if (!p.has("status")) put(p, "status", 1);
			users.put(uid, p);
			if (u.has("passwd")) passwd.put(uid, u.optString("passwd"));
			if (u.has("paypasswd")) payPasswd.put(uid, u.optString("paypasswd"));
			if (u.has("mobile")) byMobile.put(u.optString("mobile"), uid);
		}
		seedWithMembers(s.optJSONArray("groups"), "groupid", groups, groupMembers);
		seedWithMembers(s.optJSONArray("activities"), "activityid", activities, activityMembers);
		seedWithMembers(s.optJSONArray("rooms"), "roomid", rooms, roomMembers);
		for (JSONObject p : list(s.optJSONArray("redpackets"))) { long id = p.optLong("packetid", newId()); redpackets.put(id, put(p, "packetid", id)); }
		for (JSONObject p : list(s.optJSONArray("funds"))) { long id = p.optLong("fundid", newId()); funds.put(id, put(p, "fundid", id)); }
		if (s.has("appconstants")) appConstants = s.getJSONObject("appconstants");
		if (s.has("version")) version = s.getJSONObject("version");
		if (s.has("universities")) universities = s.getJSONArray("universities");
		coupons.addAll(list(s.optJSONArray("coupons")));
		places.addAll(list(s.optJSONArray("places")));
	}

	private static void seedWithMembers(JSONArray a, String idKey, Map<Long, JSONObject> store, Map<Long, Map<Long, JSONObject>> mem) {
		for (JSONObject g : list(a)) {
			long id = g.optLong(idKey, 0);
			if (id == 0) id = newId(); else nextId = Math.max(nextId, id + 1);
			JSONArray ms = g.optJSONArray("members");
			JSONObject info = merge(o(idKey, id), g, "members");
			if (!info.has("createtime")) put(info, "createtime", now());
			store.put(id, info);
			Map<Long, JSONObject> m = members(mem, id);
			if (ms != null) for (int i = 0; i < ms.length(); i++) {
				JSONObject r = ms.optJSONObject(i);
				long uid = r != null ? r.optLong("userid") : ms.optLong(i);
				nextId = Math.max(nextId, uid + 1);
				m.put(uid, r != null ? r : o("userid", uid, "type", 0, "time", now()));
			}
		}
	}
}
