// Stand-in for the app's server, which can't be had: club (104xx) and group (105xx) commands.
package server;

import static server.State.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Groups come from the seed file (no screen creates one); membership, messages and settings from the app. Member type: 0 member, 1 admin, 2 owner. */
final class GroupCmds {
	private GroupCmds() {}

	static JSONObject groupShort(long gid) {
		JSONObject g = groups.get(gid);
		return o("groupid", gid, "groupname", g.optString("groupname", ""), "blogo", g.optString("blogo", ""),
				"slogo", g.optString("slogo", ""), "cover", g.optString("cover", g.optString("blogo", "")));
	}

	static JSONObject groupInfo(long gid) {
		JSONObject g = copy(groups.get(gid));
		Map<Long, JSONObject> m = members(groupMembers, gid);
		put(g, "num", m.size());
		if (!g.has("maxnum")) put(g, "maxnum", 500);
		for (String k : new String[] { "groupname", "blogo", "slogo", "intro", "notice", "admittance", "motto", "purpose", "tagsmale", "tagsfemale" })
			if (!g.has(k)) put(g, k, "");
		int nact = 0;
		for (JSONObject a : activities.values()) if (a.optInt("orgtype") == 1 && a.optLong("orgid") == gid) nact++;
		put(g, "nactivity", nact);
		for (Map.Entry<Long, JSONObject> e : m.entrySet())
			if (e.getValue().optInt("type") == 2) { put(g, "adminid", e.getKey()); put(g, "adminname", name(e.getKey())); put(g, "adminshead", brief(e.getKey()).optString("shead")); }
		return g;
	}

	static JSONObject handle(int cmd, JSONObject req, long uid) {
		long gid = req.optLong("groupid", 0);
		JSONObject g = groups.get(gid);
		Map<Long, JSONObject> m = g == null ? null : members(groupMembers, gid);
		long t = req.optLong("tuserid", 0);
		if (cmd == 10409 || cmd == 10410) {
			// club chat: who joined it (10409, status 1 in, 0 out); a message goes to the other joined members as 10411
			Map<Long, JSONObject> cm = members(clubMembers, req.optLong("clubid"));
			if (cmd == 10409 && req.optInt("status", 1) == 0) cm.remove(uid);
			else if (cmd == 10409) cm.put(uid, o("userid", uid, "time", now()));
			else for (long to : ids(cm)) if (to != uid) push(to, 10411, merge(o("userid", uid), req, "userid"));
			return ok();
		}
		// Every 104xx command other than the two club-chat ones returns an empty list, so this
		// stub holds no club data.
		if (cmd / 100 == 104) return o("doneCode", 0, "list", new org.json.JSONArray());
		switch (cmd) {
		case 10501: case 10502: case 10503: {
			List<JSONObject> l = new ArrayList<>();
			for (long id : groups.keySet()) {
				JSONObject gi = groupInfo(id);
				String sel = req.optString("selcitycode", "");
				if (!sel.isEmpty() && !sel.equals("0") ? sel.equals(gi.optString("citycode", sel)) : cityMatches(req, "citycode", gi)) l.add(gi);
			}
			if (cmd == 10503) newest(l, "createtime");
			return listReply(l, req);
		}
		case 10504: case 10523: {
			if (g == null) return code(105041);
			JSONObject r = merge(ok(), groupInfo(gid));
			JSONObject me = m.get(uid);
			put(r, "member", me == null ? 0 : 1);
			put(r, "usertype", me == null ? -1 : me.optInt("type"));
			if (cmd == 10504) put(r, "users", arr(memberList(gid, 8)));
			return r;
		}
		case 10505: {
			if (g == null) return code(105041);
			if (m.containsKey(uid)) return ok();
			List<Long> admins = new ArrayList<>();
			for (Map.Entry<Long, JSONObject> e : m.entrySet()) if (e.getValue().optInt("type") >= 1) admins.add(e.getKey());
			String adm = g.optString("admittance", "0");
			if (admins.isEmpty() || adm.isEmpty() || adm.equals("0")) {
				join(gid, uid);
			} else {
				JSONObject ap = merge(o("userid", uid, "time", now()), req);
				for (long a : admins) push(a, 10506, ap);
				return fail(105052, "申请已发送，等待群主审核"); // GroupApplyActivity: waiting for approval
			}
			return ok();
		}
		case 10507: {
			if (g == null || m.get(uid) == null || m.get(uid).optInt("type") < 1) return code(105071);
			if (req.optInt("type", 0) == 1) join(gid, t);
			else push(t, 10508, o("groupid", gid, "type", 0, "content", req.optString("content", ""), "reason", req.optInt("reason")));
			return ok();
		}
		case 10509: {
			if (m != null) m.remove(uid); // no member-quit push (10510): nothing in the app receives it
			return ok();
		}
		case 10511: {
			if (g == null || m.get(uid) == null || m.get(uid).optInt("type") < 1) return code(105071);
			m.remove(t);
			push(t, 10508, o("groupid", gid, "type", 0));
			return ok();
		}
		case 10513: {
			if (g == null) return code(105041);
			return o("doneCode", 0, "list", arr(memberList(gid, Integer.MAX_VALUE)), "version", m.size());
		}
		case 10514: {
			// albums: one per party of the group (its pics), and one of the pictures sent in the group chat
			if (g == null) return code(105041);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : activities.values()) {
				if (a.optInt("orgtype") != 1 || a.optLong("orgid") != gid) continue;
				org.json.JSONArray res = new org.json.JSONArray();
				for (String s : a.optString("pics", "").split("[,|]")) if (!s.isEmpty()) res.put(o("res", s));
				if (res.length() > 0) l.add(o("albumname", a.optString("activityname", ""), "activitytime", a.optLong("starttime"), "list", res));
			}
			List<JSONObject> chat = groupAlbum.get(gid);
			if (chat != null && !chat.isEmpty())
				l.add(o("albumname", g.optString("groupname", ""), "activitytime", chat.get(chat.size() - 1).optLong("time"), "list", arr(chat)));
			newest(l, "activitytime");
			return listReply(l, req);
		}
		case 10515: if (m != null && m.get(uid) != null) put(m.get(uid), "config", req.optInt("config")); return ok();
		case 10516: {
			if (g == null) return code(105041);
			if (!m.containsKey(uid)) return code(105161);
			JSONObject msg = merge(o("userid", uid), req, "userid");
			if (m.get(uid).has("alias")) put(msg, "alias", m.get(uid).optString("alias"));
			for (long to : ids(m)) if (to != uid) push(to, 10517, msg);
			PayCmds.placed(req, uid, 2, gid);
			if (req.optInt("type") == 2) {
				List<JSONObject> al = groupAlbum.get(gid);
				if (al == null) groupAlbum.put(gid, al = new ArrayList<>());
				al.add(o("res", req.optString("content"), "groupid", gid, "userid", uid, "username", name(uid), "time", now()));
			}
			return ok();
		}
		// Accepted and ignored, with a bare success reply.
		case 10518: return ok();
		case 10519: if (m != null && m.get(uid) != null) put(m.get(uid), "alias", req.optString("alias")); return ok();
		case 10520: {
			if (g == null || m.get(uid) == null || m.get(uid).optInt("type") < 2 || m.get(t) == null) return code(105071);
			put(m.get(t), "type", req.optInt("type"));
			return ok();
		}
		case 10522: {
			if (g == null || m.get(uid) == null || m.get(uid).optInt("type") < 1) return code(105071);
			merge(g, req, "groupid");
			return ok();
		}
		// Accepted and ignored, like any command that falls to the default below.
		case 10524: return ok();
		default: return ok();
		}
	}

	static List<JSONObject> memberList(long gid, int max) {
		List<JSONObject> l = new ArrayList<>();
		for (Map.Entry<Long, JSONObject> e : members(groupMembers, gid).entrySet()) {
			if (l.size() >= max) break;
			JSONObject b = brief(e.getKey());
			put(b, "type", e.getValue().optInt("type"));
			put(b, "alias", e.getValue().optString("alias", ""));
			put(b, "time", e.getValue().optLong("time"));
			l.add(b);
		}
		return l;
	}

	/** Adds uid to the group and sends the verdict push (10508, type 1). */
	static void join(long gid, long uid) {
		members(groupMembers, gid).put(uid, o("userid", uid, "type", 0, "time", now()));
		push(uid, 10508, o("groupid", gid, "type", 1, "groupname", groups.get(gid).optString("groupname", "")));
	}
}
