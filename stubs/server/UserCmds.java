// Stand-in for the app's server, which can't be had: connection (100xx), user (101xx), IM (102xx) and location (103xx) commands.
package server;

import static server.State.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserCmds {
	private UserCmds() {}

	static final int INSUFFICIENT = 101231;

	/**
	 * The profile fields whose share filled in is the completeness (infoperc): the user's own fields of the
	 * data page (DataFragment_3_0), with the mobile and head that PublishChat5ConditionActivity lists.
	 */
	static final String[] PROFILE = { "sex", "birthday", "height", "income", "prov", "tags", "sign", "emotion", "degree", "universityname",
			"company", "body", "face", "cup", "drink", "smoke", "house", "car", "haunt", "wants", "purpose", "relationship", "opening",
			"orientation", "sexuality", "qq", "wechat", "shead", "mobile" };

	/** Certification request types (the Certify*Activity SUBMIT_TYPE) and their entries in prove. */
	static final Map<Integer, String> PROVE = new HashMap<>();
	static {
		PROVE.put(53, "vehicle"); PROVE.put(54, "head"); PROVE.put(55, "edu"); PROVE.put(56, "asset"); PROVE.put(57, "idcard");
	}

	static JSONObject handle(int cmd, JSONObject req, long uid) {
		JSONObject me = user(uid);
		long t = req.optLong("tuserid", 0);
		switch (cmd) {
		// ----- connection -----
		case 10001: case 10002:
			put(me, "online", 1);
			return o("doneCode", 0, "time", now(), "hbinterval", 60000, "userid", uid);
		case 10003: case 10004:
			if (cmd == 10004) tokens.values().removeAll(java.util.Collections.singleton(uid));
			return ok();
		case 10202: flushOffline(uid); return ok();
		// ----- user -----
		case 10101: {
			long id = t == 0 ? uid : t;
			if (user(id) == null) return code(101011);
			if (id != uid) visit(id, uid);
			return profile(id, uid);
		}
		case 10102: case 10113: {
			String n = req.optString("username", "");
			if (!n.isEmpty()) for (JSONObject u : users.values())
				if (u != me && n.equals(u.optString("username"))) return fail(101021, "昵称已经存在");
			merge(me, req, "userid", "mobile", "status");
			if (cmd == 10113) put(me, "status", 1);
			return ok();
		}
		case 10107: {
			if (user(t) == null) return code(101011);
			return merge(ok(), brief(t));
		}
		case 10110: {
			String c = req.optString("condition", "");
			for (JSONObject x : users.values())
				if (!c.isEmpty() && (c.equals(x.optString("username")) || c.equals(String.valueOf(x.optLong("userid"))) || c.equals(x.optString("mobile"))))
					return profile(x.optLong("userid"), uid);
			return code(101011);
		}
		case 10105: {
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, Map<Long, JSONObject>> e : groupMembers.entrySet()) {
				JSONObject m = e.getValue().get(uid);
				if (m == null || !groups.containsKey(e.getKey())) continue;
				JSONObject g = GroupCmds.groupInfo(e.getKey());
				put(g, "type", m.optInt("type", 0));
				put(g, "config", m.optInt("config", 0));
				put(g, "alias", m.optString("alias", ""));
				put(g, "state", 1);
				l.add(g);
			}
			return o("doneCode", 0, "list", arr(l), "version", l.size());
		}
		case 10108: case 10213: case 10215: case 10219: return ok();
		case 10114: {
			JSONObject c = notifyConfig.get(uid);
			if (c == null) c = o("open", 1, "show", 1, "invite", 1, "dynamic", 1, "sound", 1, "vibrate", 1, "period", "");
			return merge(ok(), c);
		}
		case 10115: {
			JSONObject c = notifyConfig.get(uid);
			if (c == null) notifyConfig.put(uid, c = o("open", 1, "show", 1, "invite", 1, "dynamic", 1, "sound", 1, "vibrate", 1, "period", ""));
			merge(c, req);
			return ok();
		}
		case 10116: me.remove("bgpic"); return ok();
		case 10117: {
			if (user(t) == null) return code(101011);
			List<JSONObject> l = impress.get(t);
			if (l == null) impress.put(t, l = new ArrayList<>());
			for (String tag : req.optString("tagids", "").split("[,|]"))
				if (!tag.trim().isEmpty()) l.add(o("tagid", tag.trim(), "from", uid, "time", now()));
			return ok();
		}
		case 10118: {
			List<JSONObject> l = impress.get(uid);
			String tag = req.optString("tagid");
			if (l != null) for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).optString("tagid").equals(tag)) l.remove(i);
			return ok();
		}
		case 10122: return o("doneCode", 0, "list", impressList(t == 0 ? uid : t));
		case 10103: {
			JSONArray a = new JSONArray();
			for (String s : me.optString("photos", "").split("[,|]")) if (!s.isEmpty()) a.put(o("uuid", s));
			return o("doneCode", 0, "list", a);
		}
		case 10104: case 10106: case 10109: return ok();
		case 10119: case 10121: {
			JSONArray v = me.optJSONArray("vehiclelist");
			if (v == null) put(me, "vehiclelist", v = new JSONArray());
			v.put(merge(o("time", now(), "status", 0), req));
			return ok();
		}
		case 10120: me.remove("vehiclelist"); return ok();
		case 10123: return o("doneCode", 0, "balance", 0, "amount", 0, "alipayaccount", me.optString("alipayaccount", ""), "alipayname", me.optString("alipayname", ""));
		case 10124: put(me, "alipayaccount", req.optString("alipayaccount")); put(me, "alipayname", req.optString("alipayname")); return ok();
		case 10125: return fail(INSUFFICIENT, "余额不足");
		case 10126: payPasswd.put(uid, req.optString("paypasswd")); return o("doneCode", 0, "doneMsg", "");
		case 10127: {
			String p = payPasswd.get(uid);
			return p != null && p.equals(req.optString("paypasswd")) ? o("doneCode", 0, "doneMsg", "") : fail(101271, "支付密码错误");
		}
		case 10128: {
			JSONObject a = me.optJSONObject("approve");
			if (a == null) put(me, "approve", a = new JSONObject());
			put(a, req.optString("type"), o("addition", req.optString("addition"), "uuid", req.optString("uuid"), "status", 0, "time", now()));
			// the user's prove (a JSON string, as MySpaceCertificationFragment_3_0 reads it): -1 while the request waits
			JSONObject prove;
			try { prove = new JSONObject(me.optString("prove", "{}")); } catch (org.json.JSONException e) { prove = new JSONObject(); }
			String key = PROVE.get(req.optInt("type"));
			if (key != null) put(me, "prove", put(prove, key, -1).toString());
			return o("doneCode", 0, "status", 0);
		}
		case 10129: {
			List<JSONObject> l = new ArrayList<>();
			List<JSONObject> v = visitors.get(t == 0 ? uid : t);
			if (v != null) for (JSONObject x : v) l.add(put(brief(x.optLong("userid")), "visittime", x.optLong("visittime")));
			newest(l, "visittime");
			return listReply(l, req);
		}
		case 10130: {
			int month = req.optInt("month", 1);
			return PayCmds.order(uid, "vip", month * 3000, req, o("month", month));
		}
		case 10131: return PayCmds.result(req, 101311);
		// ----- IM -----
		case 10201: {
			List<JSONObject> l = new ArrayList<>();
			for (long f : rel(friends, uid).keySet()) l.add(put(put(brief(f), "src", 0), "status", 1));
			return o("doneCode", 0, "list", arr(l), "version", ver(uid));
		}
		case 10203: if (user(t) == null) return code(101011); push(t, 10204, put(brief(uid), "content", req.optString("content"))); return ok();
		case 10205: if (user(t) == null) return code(101011); befriend(uid, t); return ok();
		case 10207: rel(friends, uid).remove(t); rel(friends, t).remove(uid); bump(uid); bump(t); return ok();
		case 10209: rel(blacklist, uid).put(t, now()); rel(friends, uid).remove(t); rel(friends, t).remove(uid); bump(uid); bump(t); return ok();
		case 10210: rel(blacklist, uid).remove(t); return ok();
		case 10211: {
			if (user(t) == null) return code(101011);
			if (!blocked(t, uid)) {
				JSONObject m = merge(o("userid", uid), req, "tuserid");
				JSONObject b = brief(uid);
				for (String k : new String[] { "username", "shead", "sex", "birthday" }) if (!m.has(k)) put(m, k, b.opt(k));
				put(m, "tuserid", t);
				push(t, 10212, m);
				PayCmds.placed(req, uid, 1, 0);
				PayCmds.countText(uid, t);
			}
			return ok();
		}
		case 10218: {
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, Long> e : rel(blacklist, uid).entrySet()) l.add(put(put(brief(e.getKey()), "time", e.getValue()), "status", 0));
			return o("doneCode", 0, "list", arr(l), "version", ver(uid));
		}
		case 10220: case 10225: {
			long who = cmd == 10220 ? uid : (t == 0 ? uid : t);
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, Long> e : rel(attention, who).entrySet()) l.add(put(put(brief(e.getKey()), "time", e.getValue()), "createtime", e.getValue()));
			newest(l, "time");
			return cmd == 10220 ? o("doneCode", 0, "list", arr(l), "version", l.size()) : listReply(l, req);
		}
		case 10221: {
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, Map<Long, Long>> e : attention.entrySet())
				if (e.getValue().containsKey(uid)) l.add(put(brief(e.getKey()), "time", e.getValue().get(uid)));
			newest(l, "time");
			return listReply(l, req);
		}
		case 10222: {
			if (t == 0) t = req.optLong("userid", 0);
			if (user(t) == null || t == uid) return code(101011);
			if (req.optInt("type", 1) == 0) {
				rel(attention, uid).remove(t);
			} else {
				rel(attention, uid).put(t, now());
				push(t, 10223, put(brief(uid), "type", 1));
				if (rel(attention, t).containsKey(uid) && !rel(friends, uid).containsKey(t)) befriend(uid, t);
			}
			return ok();
		}
		case 10224: return DynamicCmds.handle(10820, req, uid);
		case 10226: {
			if (user(t) == null) return code(101011);
			JSONObject chat = PayCmds.chats.get(PayCmds.key(uid, t)); // a running five-spot chat with t
			return o("doneCode", 0, "tuserid", t, "status", online(t) ? 1 : 0, "online", online(t) ? 1 : 0,
					"friend", rel(friends, uid).containsKey(t) ? 1 : 0, "black", blocked(t, uid) ? 1 : 0,
					"packetid", chat == null ? 0 : chat.optLong("packetid"), "expiretime", chat == null ? 0 : chat.optLong("expiretime"));
		}
		// ----- location -----
		case 10301: return ok();
		case 10302: {
			List<JSONObject> l = new ArrayList<>();
			for (long id : users.keySet()) {
				if (id == uid || !sexMatches(req, id)) continue;
				double[] p = loc(id);
				if (p == null) continue;
				JSONObject b = brief(id);
				put(b, "distance", distanceTo(req, p[0], p[1]));
				put(b, "fivespot", fivespots.containsKey(id) ? 1 : 0);
				l.add(b);
			}
			byDistance(l);
			return listReply(l, req);
		}
		default:
			return ok();
		}
	}

	/** The full profile of id as uid sees it (10101, 10110). */
	static JSONObject profile(long id, long uid) {
		JSONObject u = user(id);
		JSONObject r = merge(ok(), u, "mobile", "online", "citycode", "forbidden");
		put(r, "userid", id);
		if (!r.has("loc")) put(r, "loc", o("lat", 0, "lng", 0, "latesttime", 0));
		List<JSONObject> gl = new ArrayList<>(), al = new ArrayList<>();
		for (Map.Entry<Long, Map<Long, JSONObject>> e : groupMembers.entrySet())
			if (e.getValue().containsKey(id) && groups.containsKey(e.getKey())) gl.add(GroupCmds.groupShort(e.getKey()));
		for (Map.Entry<Long, Map<Long, JSONObject>> e : activityMembers.entrySet())
			if (e.getValue().containsKey(id) && activities.containsKey(e.getKey())) al.add(PartyCmds.activityShort(e.getKey()));
		put(r, "grouplist", arr(gl));
		put(r, "activitylist", arr(al));
		put(r, "nattention", rel(attention, id).size());
		int fans = 0;
		for (Map<Long, Long> m : attention.values()) if (m.containsKey(id)) fans++;
		put(r, "nfans", fans);
		List<JSONObject> v = visitors.get(id);
		put(r, "visit", v == null ? 0 : v.size());
		int np = 0, npl = 0;
		for (JSONObject d : dynamics.values()) if (d.optLong("userid") == id) { np += list(d.optJSONArray("praises")).size(); npl += d.optInt("nplay"); }
		put(r, "npraise", np);
		put(r, "nplay", npl);
		put(r, "impress", impressList(id).toString());
		int filled = 0;
		for (String k : PROFILE) if (u.has(k) && !u.optString(k).isEmpty() && !(u.opt(k) instanceof Number && u.optInt(k) == 0 && !k.equals("sex"))) filled++;
		put(r, "infoperc", filled * 100 / PROFILE.length);
		if (id != uid) {
			put(r, "friend", rel(friends, uid).containsKey(id) ? 1 : 0);
			put(r, "attention", rel(attention, uid).containsKey(id) ? 1 : 0);
			put(r, "black", blocked(uid, id) ? 1 : 0);
		}
		return r;
	}

	static void visit(long target, long visitor) {
		List<JSONObject> v = visitors.get(target);
		if (v == null) visitors.put(target, v = new ArrayList<>());
		for (int i = v.size() - 1; i >= 0; i--) if (v.get(i).optLong("userid") == visitor) v.remove(i);
		v.add(o("userid", visitor, "visittime", now()));
	}

	static JSONArray impressList(long id) {
		Map<String, Integer> n = new HashMap<>();
		List<String> order = new ArrayList<>();
		List<JSONObject> l = impress.get(id);
		if (l != null) for (JSONObject x : l) {
			String tag = x.optString("tagid");
			if (!n.containsKey(tag)) { order.add(tag); n.put(tag, 0); }
			n.put(tag, n.get(tag) + 1);
		}
		JSONArray a = new JSONArray();
		for (String tag : order) a.put(o("tagid", tag, "ntag", n.get(tag)));
		return a;
	}

	/** Makes a and b friends and tells both (10227, buserid = the new friend). */
	static void befriend(long a, long b) {
		long ts = now();
		rel(friends, a).put(b, ts);
		rel(friends, b).put(a, ts);
		bump(a); bump(b);
		push(a, 10227, o("auserid", a, "buserid", b));
		push(b, 10227, o("auserid", b, "buserid", a));
	}

	static int ver(long uid) { Integer v = friendVersion.get(uid); return v == null ? 0 : v; }

	static void bump(long uid) { friendVersion.put(uid, ver(uid) + 1); }
}
