// Stand-in for the app's server, which can't be had: red packet, five-spot and raise-fund (109xx) commands; online pay stays unpaid.
package server;

import static server.State.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Online payments never complete here: every pay-result query answers unpaid unless a test's own
 * call marked the order paid; balance payment (paytype other than 2) is refused for want of funds.
 * A packet is grabbable only once paid (or seeded with paid 1).
 */
final class PayCmds {
	private PayCmds() {}

	static final int ONLINE = 2;
	private static Timer timer;
	/** Five-spot chats (pair key "a:b", a < b) -> {start, texta, textb}. */
	static final Map<String, JSONObject> chats = new HashMap<>();

	/** An online-pay order; the app's pay SDK stand-in never completes it. */
	static JSONObject order(long uid, String kind, int fee, JSONObject req, JSONObject extra) {
		long id = newId();
		String tradeno = "T" + id + now();
		orders.put(id, merge(o("orderid", id, "userid", uid, "kind", kind, "payfee", fee, "tradeno", tradeno, "paid", 0, "time", now()), extra));
		return merge(o("doneCode", 0, "orderid", id, "payfee", fee, "tradeno", tradeno), extra);
	}

	/** A pay-result query: unpaid unless a test marked the order paid ({@link AppServer#setPaid}). */
	static JSONObject result(JSONObject req, int code) {
		JSONObject ord = orders.get(req.optLong("orderid"));
		if (ord == null || ord.optInt("paid") != 1) return fail(code, "未支付");
		JSONObject r = merge(ok(), ord, "paid", "kind");
		if (ord.optString("kind").equals("vip")) put(r, "vipdate", user(ord.optLong("userid")).optLong("vipdate"));
		return r;
	}

	/** Marks an order paid and applies it (only a test's own call does this). */
	static boolean setPaid(long orderid) {
		synchronized (State.class) {
			JSONObject ord = orders.get(orderid);
			if (ord == null || ord.optInt("paid") == 1) return false;
			put(ord, "paid", 1);
			long uid = ord.optLong("userid");
			switch (ord.optString("kind")) {
			case "redpacket": put(redpackets.get(ord.optLong("packetid")), "paid", 1); break;
			case "vip": {
				JSONObject u = user(uid);
				long from = Math.max(now(), u.optLong("vipdate"));
				put(u, "vip", 1);
				put(u, "vipdate", from + ord.optInt("month", 1) * 30L * 24 * 3600);
				break;
			}
			case "activity": members(activityMembers, ord.optLong("activityid")).put(uid, o("userid", uid, "type", 0, "mobile", ord.optString("mobile"), "time", now())); break;
			case "fund": {
				JSONObject f = funds.get(ord.optLong("fundid"));
				f.optJSONArray("backers").put(o("userid", uid, "username", name(uid), "shead", brief(uid).optString("shead"), "money", ord.optInt("payfee"), "time", now()));
				put(f, "amountrecv", f.optInt("amountrecv") + ord.optInt("payfee"));
				put(f, "numrecv", f.optInt("numrecv") + 1);
				if (f.optInt("numrecv") >= f.optInt("num")) put(f, "status", 1);
				break;
			}
			default: break;
			}
			return true;
		}
	}

	static JSONObject noFunds() { return fail(UserCmds.INSUFFICIENT, "余额不足"); }

	/** A red packet message (type 8, "packetid|..") relayed to a chat places the sender's packet there: targettype 1 private, 2 group, 3 party, 5 chat room (targetid 0: the grabber). */
	static void placed(JSONObject req, long uid, int targettype, long targetid) {
		String c = req.optString("content", "");
		if (req.optInt("type") != 8 || c.indexOf('|') < 1) return;
		try {
			JSONObject p = redpackets.get(Long.parseLong(c.substring(0, c.indexOf('|'))));
			if (p == null || p.optLong("userid") != uid) return;
			put(p, "targettype", targettype);
			if (targetid != 0) put(p, "targetid", targetid);
		} catch (NumberFormatException e) {
			// not a packet id
		}
	}

	static JSONObject handle(int cmd, JSONObject req, long uid) {
		long pid = req.optLong("packetid", 0);
		JSONObject p = redpackets.get(pid);
		long fid = req.optLong("fundid", 0);
		JSONObject f = funds.get(fid);
		long t = req.optLong("tuserid", 0);
		switch (cmd) {
		// ----- red packets -----
		case 10901: {
			if (req.optInt("paytype", ONLINE) != ONLINE) return noFunds();
			long id = newId();
			int amount = req.optInt("amount");
			redpackets.put(id, merge(o("packetid", id, "userid", uid, "paid", 0, "numrecv", 0, "amountrecv", 0, "createtime", now(), "receivers", new JSONArray()), req, "packetid"));
			return order(uid, "redpacket", amount, req, o("packetid", id));
		}
		case 10902: return result(req, 109021);
		case 10903: case 10904: {
			if (p == null) return code(109031);
			if (p.optInt("paid") != 1) return fail(109032, "红包未支付");
			JSONObject r = o("packetid", pid, "userid", p.optLong("userid"), "username", name(p.optLong("userid")), "shead", brief(p.optLong("userid")).optString("shead"),
					"content", p.optString("content", ""), "type", p.optInt("type"), "money", 0);
			for (JSONObject g : list(p.optJSONArray("receivers"))) if (g.optLong("userid") == uid) return merge(put(r, "money", g.optInt("money")), o("doneCode", 0, "got", 1));
			if (p.optInt("numrecv") >= p.optInt("num")) return merge(fail(109033, "红包已领完"), r);
			if (cmd == 10903) return merge(ok(), r);
			int left = p.optInt("amount") - p.optInt("amountrecv"), nleft = p.optInt("num") - p.optInt("numrecv");
			int money = nleft <= 1 ? left : Math.max(1, left / nleft);
			p.optJSONArray("receivers").put(o("userid", uid, "username", name(uid), "shead", brief(uid).optString("shead"), "money", money, "time", now()));
			put(p, "numrecv", p.optInt("numrecv") + 1);
			put(p, "amountrecv", p.optInt("amountrecv") + money);
			int finished = p.optInt("numrecv") >= p.optInt("num") ? 1 : 0;
			push(p.optLong("userid"), 10905, o("userid", uid, "username", name(uid), "packetid", pid, "targetid", p.optLong("targetid", uid),
					"targettype", p.optInt("targettype", p.optInt("type", 1)), "finished", finished));
			return merge(ok(), put(r, "money", money));
		}
		case 10906: {
			if (p == null) return code(109031);
			JSONObject r = merge(ok(), p);
			r.remove("receivers");
			put(r, "list", page(list(p.optJSONArray("receivers")), req));
			put(r, "username", name(p.optLong("userid")));
			put(r, "shead", brief(p.optLong("userid")).optString("shead"));
			return r;
		}
		case 10907: {
			if (p == null) return code(109031);
			for (JSONObject g : list(p.optJSONArray("receivers"))) if (g.optLong("userid") == uid) put(g, "comment", req.optString("content"));
			return ok();
		}
		case 10908: case 10909: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : redpackets.values()) {
				if (cmd == 10908 && x.optLong("userid") == uid) l.add(x);
				if (cmd == 10909) for (JSONObject g : list(x.optJSONArray("receivers")))
					if (g.optLong("userid") == uid) l.add(merge(copy(g), o("packetid", x.optLong("packetid"), "content", x.optString("content", ""), "tuserid", x.optLong("userid"),
							"username", name(x.optLong("userid")), "shead", brief(x.optLong("userid")).optString("shead")))); // the row shows the sender
			}
			newest(l, cmd == 10908 ? "createtime" : "time");
			return listReply(l, req);
		}
		case 10923: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : redpackets.values()) if (x.optInt("paid") == 1) l.add(o("content", x.optString("content", ""), "createtime", x.optLong("createtime")));
			newest(l, "createtime");
			return o("doneCode", 0, "list", arr(l.subList(0, Math.min(20, l.size()))));
		}
		// ----- five-spot -----
		case 10910: {
			long exp = now() + Math.max(1, fivespotMillis() / 1000);
			JSONObject post = merge(o("userid", uid, "time", now(), "expiretime", exp), req, "userid");
			fivespots.put(uid, post);
			JSONObject note = o("userid", uid, "shead", req.optString("shead"), "sex", req.optInt("sex"), "type", req.optInt("type"), "purpose", req.optInt("purpose"));
			for (long id : users.keySet())
				if (id != uid && online(id) && cityMatches(req, "citycode", users.get(id))) CmSocket.deliver(id, 10911, pushSeq++, note);
			return o("doneCode", 0, "expiretime", exp);
		}
		case 10912: {
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, JSONObject> e : fivespots.entrySet()) {
				JSONObject post = e.getValue();
				if (e.getKey() == uid || post.optLong("expiretime") < now()) continue;
				if (!cityMatches(req, "citycode", post)) continue;
				int s = req.optInt("sex", -1);
				if ((s == 0 || s == 1) && post.optInt("sex", -1) != s) continue;
				if (req.has("purpose") && req.optInt("purpose", 0) != 0 && post.optInt("purpose") != req.optInt("purpose")) continue;
				JSONObject b = merge(brief(e.getKey()), post, "userid", "income", "tags");
				put(b, "targetincome", post.optString("income", ""));
				put(b, "targettags", post.optString("targettags", ""));
				put(b, "distance", distanceTo(req, post.optDouble("lat", 0), post.optDouble("lng", 0)));
				l.add(b);
			}
			byDistance(l);
			return listReply(l, req);
		}
		case 10913: {
			JSONObject post = fivespots.get(t);
			if (post == null || post.optLong("expiretime") < now()) return fail(109131, "已过期");
			push(t, 10914, o("userid", uid, "username", req.optString("username", name(uid)), "shead", req.optString("shead", brief(uid).optString("shead"))));
			return ok();
		}
		case 10915: {
			JSONObject post = fivespots.get(uid);
			boolean on = post != null && post.optLong("expiretime") > now();
			return merge(o("doneCode", 0, "status", on ? 1 : 0, "expiretime", on ? post.optLong("expiretime") : 0), on ? post : new JSONObject(), "status", "expiretime");
		}
		case 10916: {
			if (user(t) == null) return code(101011);
			int accept = req.optInt("accept");
			if (accept == 1) startChat(uid, t);
			long exp = accept == 1 ? chats.get(key(uid, t)).optLong("expiretime") : 0;
			push(t, 10917, o("userid", uid, "username", req.optString("username", name(uid)), "shead", req.optString("shead"), "birthday", req.optString("birthday"),
					"accept", accept, "expiretime", exp));
			return o("doneCode", 0, "expiretime", exp);
		}
		// ----- raise funds -----
		case 10918: {
			long id = newId();
			funds.put(id, merge(o("fundid", id, "userid", uid, "amountrecv", 0, "numrecv", 0, "status", 0, "createtime", now(),
					"expiretime", now() + 24L * 3600, "backers", new JSONArray()), req, "fundid"));
			return o("doneCode", 0, "fundid", id, "money", fundView(funds.get(id), uid).optInt("money"));
		}
		case 10919: {
			if (f == null) return code(109191);
			if (req.optInt("paytype", ONLINE) != ONLINE) return fail(109192, "余额不足");
			int money = f.optInt("num") > 0 ? f.optInt("amount") / f.optInt("num") : f.optInt("amount");
			return order(uid, "fund", money, req, o("fundid", fid));
		}
		case 10920: return result(req, 109201);
		case 10921: {
			if (f == null) return code(109191);
			JSONObject info = fundView(f, uid);
			List<JSONObject> backers = list(f.optJSONArray("backers"));
			return o("doneCode", 0, "info", info, "list", page(backers, req).toString());
		}
		case 10922: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : funds.values())
				if (x.optLong("targetid") == req.optLong("targetid") && x.optInt("targettype") == req.optInt("targettype")) l.add(fundView(x, uid));
			newest(l, "createtime");
			return listReply(l, req);
		}
		default: return ok();
		}
	}

	static JSONObject fundView(JSONObject f, long uid) {
		JSONObject r = copy(f);
		r.remove("backers");
		long owner = f.optLong("userid");
		put(r, "username", name(owner));
		put(r, "shead", brief(owner).optString("shead"));
		put(r, "money", f.optInt("num") > 0 ? f.optInt("amount") / f.optInt("num") : f.optInt("amount"));
		int funded = 0;
		for (JSONObject b : list(f.optJSONArray("backers"))) if (b.optLong("userid") == uid) funded = 1;
		put(r, "funded", funded);
		return r;
	}

	static long fivespotMillis() { return Long.getLong("server.fivespotMillis", 5 * 60 * 1000L); }

	static String key(long a, long b) { return Math.min(a, b) + ":" + Math.max(a, b); }

	/** An accepted five-spot chat; when its time is up both sides get the result push. */
	static void startChat(final long a, final long b) {
		final String k = key(a, b);
		chats.put(k, o("packetid", newId(), "start", now(), "expiretime", now() + Math.max(1, fivespotMillis() / 1000),
				"a", Math.min(a, b), "b", Math.max(a, b), "texta", 0, "textb", 0));
		synchronized (PayCmds.class) {
			if (timer == null) timer = new Timer("fivespot", true);
		}
		timer.schedule(new TimerTask() {
			public void run() { endChat(k); }
		}, fivespotMillis());
	}

	/** Counts a private message within a running five-spot chat. */
	static void countText(long from, long to) {
		JSONObject c = chats.get(key(from, to));
		if (c == null) return;
		String side = from == c.optLong("a") ? "texta" : "textb";
		put(c, side, c.optInt(side) + 1);
	}

	static void endChat(String k) {
		synchronized (State.class) {
			JSONObject c = chats.remove(k);
			if (c == null) return;
			long a = c.optLong("a"), b = c.optLong("b");
			int ta = c.optInt("texta"), tb = c.optInt("textb");
			int status = ta > 0 && tb > 0 ? 1 : 0;
			long cost = now() - c.optLong("start");
			if (status == 1) {
				rel(friends, a).put(b, now());
				rel(friends, b).put(a, now());
				UserCmds.bump(a);
				UserCmds.bump(b);
			}
			pushResult(a, b, status, ta + tb, cost);
			pushResult(b, a, status, ta + tb, cost);
		}
	}

	private static void pushResult(long to, long other, int status, int textcount, long cost) {
		push(to, RESULT, o("userid", other, "status", status, "textcount", textcount, "costtime", cost));
	}

	/** Push number of the five-spot result (ReceiveFivespotResultAction). */
	static final int RESULT = 10924;

	static synchronized void stopTimer() {
		if (timer != null) timer.cancel();
		timer = null;
	}
}
