// Stand-in for the app's server, which can't be had: the HTTP account and sys endpoints.
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** register / login / publiclogin / updatepassword / captcha / bindmobile / appconstants / universitylist. */
final class Account {
	private Account() {}

	static final int NO_USER = 1001, BAD_PASSWD = 1002, FORBIDDEN = 1003, BAD_CAPTCHA = 1002, TAKEN = 1003;

	/** Login reply: session, profile state and this server's addresses. */
	static JSONObject loginReply(long uid) {
		String token = State.newUuid();
		State.tokens.put(token, uid);
		JSONObject u = State.user(uid);
		String mobile = u.optString("mobile", "");
		JSONObject r = State.o("doneCode", 0, "userid", uid, "token", token, "status", u.optInt("status", 0),
				"username", u.optString("username", ""), "sex", u.optInt("sex", 0), "shead", u.optString("shead", ""),
				"mobile", mobile, "hasmobile", mobile, "haspasswd", State.passwd.containsKey(uid) ? 1 : 0,
				"haspaypasswd", State.payPasswd.containsKey(uid) ? 1 : 0, "vip", u.optInt("vip", 0));
		return AppServer.addresses(r);
	}

	static JSONObject captcha(Map<String, String> f) {
		synchronized (State.class) {
			String mobile = f.get("mobile");
			if (mobile == null || mobile.isEmpty()) return State.code(-1);
			int src = parse(f.get("src"), 0);
			boolean known = State.byMobile.containsKey(mobile);
			if (src == 2 && !known) return State.code(1001);    // password reset: mobile not registered
			if (src == 1 && known) return State.code(TAKEN);         // register: already in use (binding refuses at bindmobile)
			String code = String.valueOf(100000 + State.RND.nextInt(900000));
			State.captchas.put(mobile, code);
			return State.ok();
		}
	}

	private static boolean captchaOk(Map<String, String> f) {
		String c = State.captchas.get(f.get("mobile"));
		return c != null && c.equals(f.get("captcha"));
	}

	static JSONObject register(Map<String, String> f) {
		synchronized (State.class) {
			String mobile = f.get("mobile");
			if (!captchaOk(f)) return State.code(BAD_CAPTCHA);
			if (State.byMobile.containsKey(mobile)) return State.code(TAKEN);
			State.captchas.remove(mobile);
			long uid = State.newId();
			State.users.put(uid, State.o("userid", uid, "mobile", mobile, "status", -2, "createtime", State.now()));
			State.byMobile.put(mobile, uid);
			State.passwd.put(uid, f.get("passwd"));
			return loginReply(uid);
		}
	}

	static JSONObject login(Map<String, String> f) {
		synchronized (State.class) {
			String name = f.get("logname") == null ? "" : f.get("logname");
			Long uid = State.byMobile.get(name);
			if (uid == null) {
				try { uid = Long.parseLong(name); } catch (NumberFormatException e) { uid = null; }
				if (uid != null && !State.users.containsKey(uid)) uid = null;
			}
			if (uid == null) return State.code(NO_USER);
			String p = State.passwd.get(uid);
			if (p == null || !p.equals(f.get("passwd"))) return State.code(BAD_PASSWD);
			if (State.user(uid).optInt("forbidden", 0) == 1) return State.code(FORBIDDEN);
			return loginReply(uid);
		}
	}

	/** A public-account (WeChat) login; the first one creates the account with a server-issued password. */
	static JSONObject publicLogin(Map<String, String> f) {
		synchronized (State.class) {
			String pubid = f.get("pubid");
			if (pubid == null || pubid.isEmpty()) return State.code(-1);
			Long uid = State.byPubid.get(pubid);
			if (uid == null) {
				uid = State.newId();
				State.users.put(uid, State.o("userid", uid, "username", str(f.get("pubname")), "sex", parse(f.get("sex"), 0),
						"prov", str(f.get("prov")), "city", str(f.get("city")), "shead", str(f.get("head")), "status", 0,
						"createtime", State.now()));
				State.byPubid.put(pubid, uid);
				State.passwd.put(uid, State.newUuid());
			}
			JSONObject r = loginReply(uid);
			State.put(r, "passwd", State.passwd.get(uid));
			State.put(r, "status", String.valueOf(State.user(uid).optInt("status", 0)));
			return r;
		}
	}

	static JSONObject updatePassword(Map<String, String> f) {
		synchronized (State.class) {
			Long uid = State.byMobile.get(f.get("mobile"));
			if (uid == null) return State.code(1001);
			if (!captchaOk(f)) return State.code(1002);
			State.captchas.remove(f.get("mobile"));
			State.passwd.put(uid, f.get("passwd"));
			return State.ok();
		}
	}

	static JSONObject fetchPassword(Map<String, String> f) {
		synchronized (State.class) {
			return State.code(State.byMobile.containsKey(f.get("value")) ? 0 : 1001);
		}
	}

	static JSONObject bindMobile(Map<String, String> f, long uid, boolean bind) {
		synchronized (State.class) {
			if (uid <= 0) return State.code(1);
			String mobile = f.get("mobile");
			if (!captchaOk(f)) return State.code(1002);
			Long owner = State.byMobile.get(mobile);
			JSONObject u = State.user(uid);
			if (bind) {
				if (owner != null && owner != uid) return State.code(1001); // already bound to another account
				String old = u.optString("mobile", "");
				if (!old.isEmpty()) State.byMobile.remove(old);
				State.byMobile.put(mobile, uid);
				State.put(u, "mobile", mobile);
			} else {
				if (owner == null || owner != uid) return State.code(1001);
				State.byMobile.remove(mobile);
				u.remove("mobile");
			}
			State.captchas.remove(mobile);
			return State.ok();
		}
	}

	/** The seeded constants whose version (v<name>) differs from the one the app sent. */
	static JSONObject appConstants(Map<String, String> f) {
		synchronized (State.class) {
			JSONObject r = State.ok();
			Iterator<String> it = State.appConstants.keys();
			while (it.hasNext()) {
				String k = it.next();
				if (k.startsWith("v") && State.appConstants.has(k.substring(1))) continue;
				String vk = "v" + k;
				if (State.appConstants.has(vk) && String.valueOf(State.appConstants.opt(vk)).equals(f.get(vk))) continue;
				State.put(r, k, State.appConstants.opt(k));
				if (State.appConstants.has(vk)) State.put(r, vk, State.appConstants.opt(vk));
			}
			return r;
		}
	}

	static JSONObject universities(Map<String, String> f) {
		synchronized (State.class) {
			String qn = str(f.get("qname"));
			List<JSONObject> l = new ArrayList<>();
			JSONArray a = State.universities;
			for (int i = 0; i < a.length(); i++) {
				JSONObject u = a.optJSONObject(i);
				if (u == null) continue;
				String n = u.optString("universityname", u.optString("name", ""));
				if (qn.isEmpty() || n.contains(qn)) l.add(u);
			}
			return State.listReply(l, State.o("page", parse(f.get("page"), 1), "count", 20));
		}
	}

	static int parse(String s, int d) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; }
	}

	static double parseD(String s) {
		try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
	}

	static String str(String s) { return s == null ? "" : s; }
}
