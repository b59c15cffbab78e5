// Stand-in for the app's server, which can't be had: video (107xx) and dynamic / declaration (108xx) commands.
package server;

import static server.State.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Dynamics (and declarations, flag "declaration") with their comments (reply type 1) and praises (type 0). Type 4 is a video. */
final class DynamicCmds {
	private DynamicCmds() {}

	static final int VIDEO = 4;

	/** One dynamic as list replies give it, seen by uid from the request's position. */
	static JSONObject view(JSONObject d, long uid, JSONObject req, int maxReplies) {
		JSONObject r = copy(d);
		r.remove("comments");
		r.remove("praises");
		long owner = d.optLong("userid");
		JSONObject b = brief(owner);
		for (String k : new String[] { "username", "sex", "shead", "birthday", "medal", "vip", "imu", "income", "height", "tags", "sign" })
			put(r, k, b.opt(k));
		put(r, "loc", o("lat", d.optDouble("lat", 0), "lng", d.optDouble("lng", 0)));
		put(r, "distance", distanceTo(req, d.optDouble("lat", 0), d.optDouble("lng", 0)));
		List<JSONObject> cs = list(d.optJSONArray("comments")), ps = list(d.optJSONArray("praises"));
		put(r, "npraise", ps.size());
		put(r, "ncomment", cs.size());
		long praiseid = 0;
		for (JSONObject p : ps) if (p.optLong("userid") == uid) praiseid = p.optLong("replyid");
		put(r, "praiseid", praiseid);
		put(r, "praise", praiseid != 0 ? 1 : 0);
		put(r, "comment", cs.size());
		put(r, "comments", arr(last(cs, maxReplies)));
		put(r, "praises", arr(last(ps, maxReplies)));
		return r;
	}

	static List<JSONObject> last(List<JSONObject> l, int n) {
		List<JSONObject> c = new ArrayList<>(l);
		Collections.reverse(c);
		return c.subList(0, Math.min(n, c.size()));
	}

	static JSONObject handle(int cmd, JSONObject req, long uid) {
		long infoid = req.optLong("infoid", 0);
		JSONObject d = dynamics.get(infoid);
		switch (cmd) {
		case 10701: case 10702: {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : dynamics.values())
				if (x.optInt("type") == VIDEO && sexMatches(req, x.optLong("userid"))) l.add(put(view(x, uid, req, 3), "scope", 0));
			if (cmd == 10702) sortBy(l, "nplay"); else newest(l, "time");
			return listReply(l, req);
		}
		case 10703: {
			List<JSONObject> l = new ArrayList<>();
			for (long id : users.keySet()) {
				int np = 0;
				for (JSONObject x : dynamics.values()) if (x.optLong("userid") == id) np += list(x.optJSONArray("praises")).size();
				if (np > 0) l.add(put(brief(id), "npraise", np));
			}
			sortBy(l, "npraise");
			return listReply(l, req);
		}
		// Both commands answer with an empty list whatever the request, so this stub keeps no data
		// for them.
		case 10704: case 10708: return o("doneCode", 0, "list", new JSONArray());
		case 10801: case 10802: case 10820: case 10822: case 10813: case 10224: {
			long t = req.optLong("tuserid", 0);
			Map<Long, Long> att = rel(attention, uid);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : dynamics.values()) {
				long owner = x.optLong("userid");
				boolean decl = x.optInt("declaration") == 1;
				if (cmd == 10822 ? !decl : decl) continue;
				if (cmd == 10813 && owner != (t == 0 ? uid : t)) continue;
				if (cmd == 10820 && !att.containsKey(owner)) continue;
				if ((cmd == 10801 || cmd == 10802 || cmd == 10822) && !sexMatches(req, owner)) continue;
				if (cmd == 10802 && !cityMatches(req, "citycode", x)) continue;
				if (blocked(uid, owner)) continue;
				l.add(view(x, uid, req, 5));
			}
			if (cmd == 10801) byDistance(l); else newest(l, "time");
			return listReply(l, req);
		}
		case 10803: {
			if (d == null) return code(108031);
			return merge(ok(), view(d, uid, req, req.optInt("count", 20) <= 0 ? 20 : req.optInt("count", 20)));
		}
		case 10804: case 10821: {
			long id = newId();
			JSONObject n = merge(o("infoid", id, "userid", uid, "time", now(), "nplay", 0, "comments", new JSONArray(), "praises", new JSONArray()), req, "infoid");
			if (cmd == 10821) put(n, "declaration", 1);
			dynamics.put(id, n);
			return o("doneCode", 0, "infoid", id, "doneMsg", "");
		}
		case 10805: case 10823:
			if (d == null) return code(108031);
			if (d.optLong("userid") != uid) return code(108051);
			dynamics.remove(infoid);
			return ok();
		case 10806: case 10825: {
			if (d == null) return code(108031);
			int type = req.optInt("type", 1);
			JSONArray target = d.optJSONArray(type == 0 ? "praises" : "comments");
			if (type == 0) for (JSONObject p : list(target)) if (p.optLong("userid") == uid) return o("doneCode", 0, "replyid", p.optLong("replyid"));
			long rid = newId();
			JSONObject r = o("replyid", rid, "infoid", infoid, "type", type, "userid", uid, "username", name(uid), "shead", brief(uid).optString("shead"),
					"sex", brief(uid).optInt("sex"), "tuserid", req.optLong("tuserid", d.optLong("userid")), "content", req.optString("content", ""), "time", now());
			target.put(r);
			long owner = d.optLong("userid");
			if (owner != uid) push(owner, 10807, o("userid", uid, "content", req.optString("content", ""), "infoid", infoid, "type", type));
			long tu = req.optLong("tuserid", 0);
			if (tu != 0 && tu != owner && tu != uid) push(tu, 10807, o("userid", uid, "content", req.optString("content", ""), "infoid", infoid, "type", type));
			return o("doneCode", 0, "replyid", rid);
		}
		case 10808: {
			long rid = req.optLong("replyid");
			for (JSONObject x : dynamics.values())
				for (String k : new String[] { "comments", "praises" }) {
					JSONArray a = x.optJSONArray(k);
					List<JSONObject> l = list(a);
					for (JSONObject r : l) if (r.optLong("replyid") == rid && (r.optLong("userid") == uid || x.optLong("userid") == uid)) {
						l.remove(r);
						put(x, k, arr(l));
						return ok();
					}
				}
			return ok();
		}
		case 10809: {
			Long since = replyReadTime.get(uid);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : dynamics.values()) {
				if (x.optLong("userid") != uid) continue;
				for (String k : new String[] { "comments", "praises" })
					for (JSONObject r : list(x.optJSONArray(k)))
						if (r.optLong("userid") != uid && (since == null || r.optLong("time") > since))
							l.add(put(put(copy(r), "resource", x.optString("resource", "")), "dtype", x.optInt("type")));
			}
			newest(l, "time");
			return o("doneCode", 0, "list", arr(l));
		}
		case 10819: replyReadTime.put(uid, req.optLong("time", now())); return ok();
		case 10811: case 10812: {
			if (d == null) return code(108031);
			List<JSONObject> l = list(d.optJSONArray(cmd == 10811 ? "praises" : "comments"));
			newest(l, "time");
			return listReply(l, req);
		}
		// These two commands are accepted and ignored: nothing is stored and the reply is a bare
		// success.
		case 10815: case 10818: return ok();
		case 10816: if (d != null) put(d, "recommend", "1"); return ok();
		case 10817: case 10824: if (d != null) put(d, "nplay", d.optInt("nplay") + 1); return ok();
		// Any command not listed here gets a bare success reply and changes nothing.
		default: return ok();
		}
	}

	static void sortBy(List<JSONObject> l, final String f) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) { return Long.compare(b.optLong(f), a.optLong(f)); }
		});
	}
}
