// Stand-in for the app's server, which can't be had: party / activity (106xx) commands.
package server;

import static server.State.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Parties created by the app (10621) or seeded; members join through the take-part commands. Member type: 0 member, 2 creator. */
final class PartyCmds {
	private PartyCmds() {}

	static JSONObject activityShort(long aid) {
		JSONObject a = activities.get(aid);
		return o("activityid", aid, "activityname", a.optString("activityname", ""), "cover", a.optString("cover", ""),
				"starttime", a.optLong("starttime"), "endtime", a.optLong("endtime"));
	}

	static JSONObject activityInfo(long aid, long uid) {
		JSONObject a = copy(activities.get(aid));
		Map<Long, JSONObject> m = members(activityMembers, aid);
		int male = 0, female = 0;
		for (long id : m.keySet()) if (brief(id).optInt("sex") == 1) male++; else female++;
		put(a, "num", m.size());
		put(a, "nummale", male);
		put(a, "numfemale", female);
		put(a, "maxnum", a.optInt("maxnummale") + a.optInt("maxnumfemale"));
		put(a, "opening", a.optLong("endtime", Long.MAX_VALUE) > now() ? 1 : 0);
		JSONObject me = m.get(uid);
		put(a, "joined", me == null ? 0 : 1);
		put(a, "config", me == null ? 0 : me.optInt("config"));
		long owner = a.optLong("userid");
		put(a, "username", name(owner));
		put(a, "shead", brief(owner).optString("shead"));
		return a;
	}

	static JSONObject handle(int cmd, JSONObject req, long uid) {
		long aid = req.optLong("activityid", 0);
		JSONObject a = activities.get(aid);
		Map<Long, JSONObject> m = a == null ? null : members(activityMembers, aid);
		switch (cmd) {
		case 10601: case 10602: case 10616: {
			List<JSONObject> l = new ArrayList<>();
			for (long id : activities.keySet()) {
				JSONObject ai = activityInfo(id, uid);
				if (cityMatches(req, "citycode", ai)) l.add(ai);
			}
			newest(l, "starttime");
			return cmd == 10602 ? o("doneCode", 0, "list", arr(l.subList(0, Math.min(10, l.size())))) : listReply(l, req);
		}
		case 10603: case 10619:
			if (a == null) return code(106031);
			return merge(ok(), activityInfo(aid, uid));
		case 10604: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : coupons) if (c.optLong("userid") == uid) l.add(c);
			return o("doneCode", 0, "list", arr(l));
		}
		case 10605: case 10606: {
			if (a == null) return code(106031);
			if (cmd == 10605 && cost(a, uid) > 0) return fail(106051, "活动需要付费");
			if (full(a, m, uid)) return fail(106052, "名额已满");
			m.put(uid, o("userid", uid, "type", 0, "mobile", req.optString("mobile"), "time", now()));
			return o("doneCode", 0, "orderid", newId());
		}
		case 10607: {
			if (a == null) return code(106031);
			if (full(a, m, uid)) return fail(106052, "名额已满");
			// Paying from a balance fails as insufficient whenever there is room, because this
			// stub reads no balance at all.
			if (req.optInt("usebalance") == 1) return fail(UserCmds.INSUFFICIENT, "余额不足");
			int fee = cost(a, uid);
			for (JSONObject c : coupons)   // the chosen coupon: type 1 takes its value (fen) off, others a discount
				if (c.optLong("userid") == uid && c.optLong("couponsid") == req.optLong("couponsid"))
					fee = c.optInt("type") == 1 ? Math.max(0, fee - c.optInt("value")) : (int) Math.round(fee * c.optDouble("discount", 1));
			return PayCmds.order(uid, "activity", fee, req, o("activityid", aid, "mobile", req.optString("mobile")));
		}
		case 10608: return PayCmds.result(req, 106081);
		case 10609: {
			JSONObject ord = orders.get(req.optLong("orderid"));
			if (ord != null) orders.remove(req.optLong("orderid"));
			for (Map<Long, JSONObject> mm : activityMembers.values()) {
				JSONObject r = mm.get(uid);
				if (r != null && r.optInt("type") != 2 && (ord == null || ord.optLong("activityid") == 0 || mm == activityMembers.get(ord.optLong("activityid")))) mm.remove(uid);
			}
			return ok();
		}
		case 10610: case 10618: {
			long t = req.optLong("tuserid", 0);
			if (t == 0) t = uid;
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, Map<Long, JSONObject>> e : activityMembers.entrySet())
				if (e.getValue().containsKey(t) && activities.containsKey(e.getKey())) {
					JSONObject ai = activityInfo(e.getKey(), uid);
					if (cmd == 10618 && ai.optInt("opening") == 1) continue;
					l.add(ai);
				}
			newest(l, "starttime");
			return listReply(l, req);
		}
		case 10611: {
			long t = req.optLong("tuserid");
			if (user(t) == null) return code(101011);
			push(t, 10612, merge(o("userid", uid), req, "tuserid"));
			return ok();
		}
		case 10613: {
			if (a == null) return code(106031);
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, JSONObject> e : m.entrySet()) l.add(put(brief(e.getKey()), "mobile", e.getValue().optString("mobile", "")));
			return o("doneCode", 0, "list", arr(l));
		}
		case 10614: {
			if (a == null) return code(106031);
			if (!m.containsKey(uid)) return code(106141);
			JSONObject msg = merge(o("userid", uid), req, "userid");
			for (long to : ids(m)) if (to != uid) push(to, 10615, msg);
			PayCmds.placed(req, uid, 3, aid);
			return ok();
		}
		case 10617: if (m != null && m.get(uid) != null) put(m.get(uid), "config", req.optInt("config")); return ok();
		// Accepted and ignored: no party state changes for this command.
		case 10620: return ok();
		case 10621: {
			long id = newId();
			JSONObject n = merge(o("activityid", id, "userid", uid, "createtime", now()), req, "activityid");
			activities.put(id, n);
			members(activityMembers, id).put(uid, o("userid", uid, "type", 2, "time", now()));
			return o("doneCode", 0, "activityid", id);
		}
		case 10623: {
			List<JSONObject> l = new ArrayList<>();
			for (long id : activities.keySet()) {
				JSONObject ai = activityInfo(id, uid);
				if (ai.optInt("orgtype") == req.optInt("orgtype") && ai.optLong("orgid") == req.optLong("orgid")) l.add(ai);
			}
			newest(l, "starttime");
			return listReply(l, req);
		}
		// Any command not listed here gets a bare success reply and changes nothing.
		default: return ok();
		}
	}

	/** The price for uid (costmale / costfemale by sex). */
	static int cost(JSONObject a, long uid) {
		return (int) Math.round(brief(uid).optInt("sex") == 1 ? a.optDouble("costmale", 0) : a.optDouble("costfemale", 0));
	}

	static boolean full(JSONObject a, Map<Long, JSONObject> m, long uid) {
		if (m.containsKey(uid)) return false;
		boolean male = brief(uid).optInt("sex") == 1;
		int max = male ? a.optInt("maxnummale", 0) : a.optInt("maxnumfemale", 0);
		if (max <= 0) return false;
		int n = 0;
		for (long id : m.keySet()) if ((brief(id).optInt("sex") == 1) == male) n++;
		return n >= max;
	}
}
