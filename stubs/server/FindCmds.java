// Stand-in for the app's server, which can't be had: find and tag chat-room (110xx) commands.
package server;

import static server.State.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Tag chat rooms come from the seed file (roomid, roomname, logo, tagid, citycode, roommaxsize); members and messages from the app. */
final class FindCmds {
	private FindCmds() {}

	static boolean hasTag(String tags, String tag) {
		if (tag == null || tag.isEmpty() || tag.equals("0")) return true; // tagid 0: no tag chosen (HomeFindPartyActivity from the home tab)
		for (String s : tags.split("[,|;]")) if (s.trim().equals(tag)) return true;
		return false;
	}

	static JSONObject roomShort(long rid) {
		JSONObject r = rooms.get(rid);
		return o("roomid", rid, "roomname", r.optString("roomname", ""), "logo", r.optString("logo", ""), "tagid", r.optString("tagid", ""),
				"roomsize", members(roomMembers, rid).size(), "roommaxsize", r.optInt("roommaxsize", 100));
	}

	static JSONObject near(long id, JSONObject req) {
		JSONObject b = brief(id);
		double[] p = loc(id);
		put(b, "distance", p == null ? 0 : distanceTo(req, p[0], p[1]));
		return b;
	}

	static JSONObject handle(int cmd, JSONObject req, long uid) {
		long rid = req.optLong("roomid", 0);
		JSONObject room = rooms.get(rid);
		Map<Long, JSONObject> m = room == null ? null : members(roomMembers, rid);
		String tag = req.optString("tagid", "");
		switch (cmd) {
		case 11001: case 11003: {
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, JSONObject> e : users.entrySet()) {
				long id = e.getKey();
				if (id == uid || !sexMatches(req, id)) continue;
				boolean match = cmd == 11001 ? hasTag(e.getValue().optString("tags", ""), tag) : inTagRoom(id, tag);
				if (match && cityMatches(req, "citycode", e.getValue())) l.add(near(id, req));
			}
			byDistance(l);
			return listReply(l, req);
		}
		case 11002: {
			List<JSONObject> l = new ArrayList<>();
			for (long gid : groups.keySet()) {
				JSONObject g = GroupCmds.groupInfo(gid);
				if ((hasTag(g.optString("tagsmale", ""), tag) || hasTag(g.optString("tagsfemale", ""), tag)) && cityMatches(req, "citycode", g)) l.add(g);
			}
			return listReply(l, req);
		}
		case 11004: {
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, JSONObject> e : rooms.entrySet())
				if (hasTag(e.getValue().optString("tagid", ""), tag) && cityMatches(req, "citycode", e.getValue())) l.add(roomShort(e.getKey()));
			return listReply(l, req);
		}
		case 11005: case 11009: {
			if (room == null) return code(110051);
			if (!m.containsKey(uid) && m.size() >= room.optInt("roommaxsize", 100)) return fail(110052, "聊天室已满");
			if (cmd == 11009) for (Map.Entry<Long, Map<Long, JSONObject>> e : roomMembers.entrySet()) if (e.getKey() != rid) e.getValue().remove(uid);
			boolean fresh = !m.containsKey(uid);
			m.put(uid, o("userid", uid, "time", now()));
			if (fresh) {
				JSONObject note = merge(brief(uid), o("roomid", rid, "roomname", room.optString("roomname", ""), "logo", room.optString("logo", "")));
				for (long to : ids(m)) if (to != uid) push(to, 11006, note);
			}
			return merge(ok(), roomShort(rid));
		}
		case 11007: if (m != null) m.remove(uid); return ok();
		case 11011: {
			if (room == null) return code(110051);
			if (!m.containsKey(uid)) return code(110111);
			JSONObject msg = merge(o("userid", uid), req, "userid");
			put(msg, "roomname", room.optString("roomname", req.optString("roomname")));
			put(msg, "logo", room.optString("logo", req.optString("logo")));
			for (long to : ids(m)) if (to != uid) push(to, 11012, msg);
			PayCmds.placed(req, uid, 5, rid);
			return ok();
		}
		case 11013: if (room == null) return code(110051); return merge(ok(), roomShort(rid));
		case 11014: {
			JSONObject me = user(uid);
			int mySex = me.optInt("sex", -1);
			List<JSONObject> l = new ArrayList<>();
			for (long id : users.keySet()) {
				if (id == uid || loc(id) == null || blocked(uid, id)) continue;
				JSONObject b = near(id, req);
				if (mySex >= 0 && b.optInt("sex") == mySex) continue;
				if (!sexMatches(req, id)) continue;
				String reason = "";
				for (String t : me.optString("tags", "").split("[,|;]")) if (!t.isEmpty() && hasTag(b.optString("tags"), t)) reason = "tag:" + t;
				put(b, "reason", reason);
				l.add(b);
			}
			byDistance(l);
			return o("doneCode", 0, "list", arr(l.subList(0, Math.min(20, l.size()))));
		}
		case 11015: {
			if (room == null) return code(110051);
			List<JSONObject> l = new ArrayList<>();
			for (long id : m.keySet()) if (sexMatches(req, id)) l.add(near(id, req));
			return listReply(l, req);
		}
		// Any command not listed here gets a bare success reply and changes nothing.
		default: return ok();
		}
	}

	/**
	 * The place search that SinaApiHandler asks (reached through the proxy setting): the seeded places
	 * within range metres of long/lat, nearest first, or those whose title holds keyword; {pois: [{title, address, ...}]}.
	 */
	static JSONObject places(Map<String, String> q, boolean nearby) {
		synchronized (State.class) {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : State.places) {
				JSONObject r = copy(p);
				if (nearby) {
					long d = distance(Account.parseD(q.get("lat")), Account.parseD(q.get("long")), p.optDouble("lat", 0), p.optDouble("lng", 0));
					if (d > Account.parse(q.get("range"), Integer.MAX_VALUE)) continue;
					put(r, "distance", d);
				} else if (!p.optString("title").contains(Account.str(q.get("keyword")))) continue;
				l.add(r);
			}
			if (nearby) byDistance(l);
			return o("pois", page(l, o("page", Account.parse(q.get("page"), 1), "count", Account.parse(q.get("count"), 20))), "total_number", l.size());
		}
	}

	static boolean inTagRoom(long uid, String tag) {
		for (Map.Entry<Long, JSONObject> e : rooms.entrySet())
			if (hasTag(e.getValue().optString("tagid", ""), tag) && members(roomMembers, e.getKey()).containsKey(uid)) return true;
		return false;
	}
}
