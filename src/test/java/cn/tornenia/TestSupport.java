package cn.tornenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared helper for the screen tests: the stand-in server (once per JVM), users made through the
 * app's own AccountRequest or through a scripted second client, and waits that let the app's HTTP
 * and socket threads answer while the paused main looper is idled.
 *
 * <p>Typical use:
 * <pre>
 *   &#64;Before public void up() throws Exception { TestSupport.startServer(); }
 *   &#64;After public void down() { TestSupport.logout(); }
 *   long uid = TestSupport.newLoggedInUser("小明", 1, "abc123");     // app session, connected, profile complete
 *   TestSupport.Client other = TestSupport.client("小红", 0);          // a second user on its own socket
 *   other.call(10211, new JSONObject()...);  other.waitPush(10212, 5000);
 *   TestSupport.waitUntil(5000, () -&gt; ...);  Intent next = TestSupport.waitForStarted(SomeActivity.class, 5000);
 *   TestSupport.server("setPaid", orderid);   // any server.AppServer static, on the one shared copy
 * </pre>
 * Tests run with the surefire argLine's -Dhttp.proxyHost/-Dhttp.proxyPort, so the app's
 * http://app.example/web reaches the stand-in.
 */
public final class TestSupport {
	private TestSupport() {}

	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 10000000L));

	/** User tags the stand-in hands out in /sys/appconstants unless -Dserver.seed names another seed. */
	public static final String DEFAULT_USERTAGS = "[{\"tagid\":\"1\",\"tag\":\"运动\",\"color\":\"#BA9F70\",\"sex\":1},"
			+ "{\"tagid\":\"2\",\"tag\":\"旅行\",\"color\":\"#BA9F70\",\"sex\":1},{\"tagid\":\"3\",\"tag\":\"电影\",\"color\":\"#BA9F70\",\"sex\":1},"
			+ "{\"tagid\":\"4\",\"tag\":\"美食\",\"color\":\"#BA9F70\",\"sex\":0},{\"tagid\":\"5\",\"tag\":\"音乐\",\"color\":\"#BA9F70\",\"sex\":0},"
			+ "{\"tagid\":\"6\",\"tag\":\"阅读\",\"color\":\"#BA9F70\",\"sex\":0}]";

	// ---------------------------------------------------------------- server

	/**
	 * Starts the stand-in server (stubs/server) once per JVM on the port http.proxyPort names (use
	 * {@link #server} rather than server.AppServer directly, see there).
	 * Without -Dserver.seed it writes a small seed holding only {@link #DEFAULT_USERTAGS}, so that
	 * registration has tags to choose.
	 */
	public static synchronized void startServer() throws Exception {
		if (System.getProperty("server.seed") == null) {
			File seed = File.createTempFile("acct-seed", ".json");
			seed.deleteOnExit();
			String json = "{\"appconstants\":{\"usertag\":" + DEFAULT_USERTAGS + ",\"vusertag\":1}}";
			OutputStream out = new FileOutputStream(seed);
			out.write(json.getBytes("UTF-8"));
			out.close();
			System.setProperty("server.seed", seed.getAbsolutePath());
		}
		server("start");
	}

	/** Forgets all server state (reloading the seed). Only for tests that need a blank server. */
	public static void resetServer() throws Exception {
		server("reset");
	}

	/**
	 * Calls a public static method of server.AppServer (start, reset, captcha, httpPort, cmPort,
	 * setPaid, ...) on the one copy loaded by the system class loader. Robolectric gives each
	 * sandbox (another sdk or graphics mode) its own copy of every class, so calling
	 * server.AppServer directly from two sandboxes would start a second server on the same port.
	 */
	public static Object server(String method, Object... args) throws Exception {
		Class<?> c = Class.forName("server.AppServer", true, ClassLoader.getSystemClassLoader());
		for (java.lang.reflect.Method m : c.getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				try {
					return m.invoke(null, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					Throwable t = e.getCause();
					if (t instanceof Exception) throw (Exception) t;
					throw new RuntimeException(t);
				}
			}
		}
		throw new NoSuchMethodException("server.AppServer." + method);
	}

	public static int httpPort() throws Exception {
		return (Integer) server("httpPort");
	}

	public static int cmPort() throws Exception {
		return (Integer) server("cmPort");
	}

	/** A fresh mobile number that passes the app's own check (^(13|14|15|17|18)[0-9]{9}$). */
	public static String newMobile() {
		return String.format("139%08d", SEQ.incrementAndGet() % 100000000);
	}

	/** The last captcha the stand-in issued for mobile (what the SMS would have carried). */
	public static String captcha(String mobile) {
		try {
			return (String) server("captcha", mobile);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- the app's own session

	/**
	 * Registers mobile/passwd through the app's AccountRequest (getCaptcha src 1, register). The
	 * app keeps the session (prefs, SysInfo) with status -2 (profile unfinished). Returns the uid.
	 */
	public static long register(String mobile, String passwd) throws NetworkException {
		AccountRequest acc = (AccountRequest) ApplicationContext.getBean("accountRequest");
		int code = acc.getCaptcha(mobile, 1);
		if (code != 0) throw new IllegalStateException("captcha doneCode " + code);
		code = acc.register(0L, mobile, captcha(mobile), passwd, 1);
		if (code != 0) throw new IllegalStateException("register doneCode " + code);
		return SysInfo.getUserid();
	}

	/** Logs in through the app's AccountRequest (logtype 0); the session is saved. Returns the doneCode. */
	public static int login(String account, String passwd) throws NetworkException {
		AccountRequest acc = (AccountRequest) ApplicationContext.getBean("accountRequest");
		int code = acc.login(account, passwd, 0);
		if (code == 0) SysInfo.setPassword(passwd);
		return code;
	}

	/** Opens the app's CM socket (BusiRequest.appConnect) and waits for the 10001 reply; returns its doneCode. */
	public static int connect() throws Exception {
		return reply(10001, new Request() {
			public void send(Handler h) throws Exception {
				((BusiRequest) ApplicationContext.getBean("busiRequest")).appConnect(h);
			}
		});
	}

	/**
	 * A new user of the app itself: registered and logged in through AccountRequest, connected
	 * over the app's socket, and with its profile completed (10113, so status 1, and loginStatus
	 * pref 1) as RegisterDetailActivity would. Returns the uid.
	 */
	public static long newLoggedInUser(String name, int sex, String passwd) throws Exception {
		String mobile = newMobile();
		register(mobile, passwd);
		int code = connect();
		if (code != 0) throw new IllegalStateException("connect doneCode " + code);
		JSONObject body = profile(name, sex);
		body.put("_uid", SysInfo.getUserid());
		body.put("_tkn", SysInfo.getToken());
		JSONObject r = http("POST", "/web/service/excute", header("_cmdid", "10113"), body.toString(), null);
		if (r.optInt("doneCode", -1) != 0) throw new IllegalStateException("10113 " + r);
		cn.tornenia.common.util.SharedPreferencesUtility.putInt("loginStatus" + SysInfo.getUserid(), 1);
		SysInfo.setLogined(true);
		if (loadOwnUserInfo() != 0) throw new IllegalStateException("10101 failed");
		return SysInfo.getUserid();
	}

	/**
	 * Asks 10101 for the logged-in user as LoginActivity's chain does (wsRequest, /service/excute);
	 * its action stores the user in the app's database, which the main screen reads. Returns the doneCode.
	 */
	public static int loadOwnUserInfo() throws Exception {
		final JSONObject body = new JSONObject();
		body.put("tuserid", SysInfo.getUserid());
		return reply(10101, new Request() {
			public void send(Handler h) throws Exception {
				((cn.tornenia.net.request.WSRequest) ApplicationContext.getBean("wsRequest")).excute(
						new cn.tornenia.net.rest.HttpCMParameter("/service/excute", 10101, h, cn.tornenia.net.rest.HttpMethod.POST, body));
			}
		});
	}

	/** Ends the app's session (SysInfo.destory: prefs, socket, database) so the next test starts clean. */
	public static void logout() {
		try {
			SysInfo.destory();
		} catch (RuntimeException e) {
			// nothing was set up
		}
		idle();
	}

	// ---------------------------------------------------------------- waits

	/** One app request whose reply reaches the given main-looper handler. */
	public interface Request {
		void send(Handler h) throws Exception;
	}

	/**
	 * Runs one app request with a main-looper handler and waits (10 s) for reply what or the
	 * timeout 1011; returns the reply's arg1 (doneCode), -2 on 1011, Integer.MIN_VALUE if none came.
	 */
	public static int reply(final int what, Request r) throws Exception {
		final int[] got = { Integer.MIN_VALUE };
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == what) got[0] = msg.arg1;
				else if (msg.what == 1011) got[0] = -2;
			}
		};
		r.send(h);
		waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() { return got[0] != Integer.MIN_VALUE; }
		});
		return got[0];
	}

	/** Runs what is due on the main looper now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets real time pass for the app's threads while running the main looper (and its delayed posts). */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			sleep(50);
		} while (System.currentTimeMillis() < end);
		idle();
	}

	/** Idles the main looper until cond holds (real time, for HTTP/socket threads); false on timeout. */
	public static boolean waitUntil(long millis, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			try {
				if (Boolean.TRUE.equals(cond.call())) return true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (System.currentTimeMillis() > end) return false;
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			sleep(50);
		}
	}

	/** The next activity the app started (any), waiting up to millis; null if none. */
	public static Intent waitForStarted(long millis) {
		final Intent[] found = { null };
		waitUntil(millis, new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits for the app to start an activity of cls, skipping others; null if none in time. */
	public static Intent waitForStarted(final Class<? extends Activity> cls, long millis) {
		final Intent[] found = { null };
		waitUntil(millis, new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/**
	 * Waits until a reply or push with command cmd reached the socket's dispatch (its log line),
	 * then tells whether the bean registry has its action (getBean("action_" + cmd) prints a
	 * MissingResourceException and gives null when it has none); false if none came.
	 */
	public static boolean dispatched(final int cmd, long millis) {
		boolean came = waitUntil(millis, new Callable<Boolean>() {
			public Boolean call() {
				for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("SocketHandler"))
					if (item.msg.equals(" busiName =action_" + cmd)) return true;
				return false;
			}
		});
		return came && ApplicationContext.getBean("action_" + cmd) != null;
	}

	/** Text of the latest toast, or null. */
	public static String latestToast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- scripted second client

	/** A profile body as RegisterDetailActivity sends it (10113). */
	public static JSONObject profile(String name, int sex) throws Exception {
		JSONObject p = new JSONObject();
		p.put("username", name);
		p.put("sex", sex);
		p.put("birthday", "1990-01-01");
		p.put("height", 175);
		p.put("income", 3);
		p.put("tags", sex == 1 ? "1;2" : "4;5");
		p.put("prov", "北京市-东城区");
		p.put("city", "010");
		return p;
	}

	/**
	 * A second user that talks to the stand-in by itself (plain HTTP and its own socket), not
	 * through the app: registered (password sent in the app's encrypted form, so the app can log
	 * in as it too) with a completed profile (status 1).
	 */
	public static Client client(String name, int sex) throws Exception {
		return client(name, sex, "abc123");
	}

	public static Client client(String name, int sex, String passwd) throws Exception {
		Client c = new Client();
		c.mobile = newMobile();
		c.passwd = passwd;
		JSONObject r = http("GET", "/web/sys/captcha?mobile=" + c.mobile + "&src=1", null, null, null);
		if (r.optInt("doneCode", -1) != 0) throw new IllegalStateException("captcha " + r);
		r = http("POST", "/web/account/register", null, null, form("mobile", c.mobile, "captcha", captcha(c.mobile),
				"passwd", UserHelper.desCrypto(passwd, UserHelper.finger), "userid", "0", "ntry", "1"));
		if (r.optInt("doneCode", -1) != 0) throw new IllegalStateException("register " + r);
		c.uid = r.getLong("userid");
		c.token = r.getString("token");
		c.username = name;
		JSONObject p = profile(name, sex);
		if (c.call(10113, p).optInt("doneCode", -1) != 0) throw new IllegalStateException("10113");
		return c;
	}

	public static final class Client {
		public long uid;
		public String token, mobile, passwd, username;
		private Socket sock;
		private DataOutputStream out;
		private int piv = 1;
		/** Packets the server sent on this client's socket: {cmd, piv, body}. */
		public final List<Object[]> received = new ArrayList<Object[]>();

		/** One command over HTTP /service/excute (as the app's HttpCMParameter does); the reply body. */
		public JSONObject call(int cmd, JSONObject body) throws Exception {
			JSONObject b = new JSONObject(body == null ? "{}" : body.toString());
			b.put("_uid", uid);
			b.put("_tkn", token);
			return http("POST", "/web/service/excute", header("_cmdid", String.valueOf(cmd)), b.toString(), null);
		}

		/** Opens this client's CM socket (10001) so that pushes reach it; returns the connect reply. */
		public JSONObject connect() throws Exception {
			sock = new Socket("127.0.0.1", cmPort());
			out = new DataOutputStream(sock.getOutputStream());
			final DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						while (true) {
							int len = in.readInt(), cmd = in.readInt(), p = in.readInt();
							byte[] b = new byte[Math.max(0, len - 8)];
							in.readFully(b);
							String s = new String(b, "UTF-8");
							synchronized (received) {
								received.add(new Object[] { cmd, p, s.trim().isEmpty() ? new JSONObject() : new JSONObject(s) });
								received.notifyAll();
							}
						}
					} catch (Exception e) {
						// closed
					}
				}
			}, "test-client-" + uid);
			t.setDaemon(true);
			t.start();
			send(10001, new JSONObject());
			return waitPacket(10001, 5000);
		}

		/** Sends one packet on the socket (session fields added). */
		public synchronized void send(int cmd, JSONObject body) throws Exception {
			JSONObject b = new JSONObject(body == null ? "{}" : body.toString());
			b.put("_uid", uid);
			b.put("_tkn", token);
			byte[] bytes = b.toString().getBytes("UTF-8");
			out.writeInt(bytes.length + 8);
			out.writeInt(cmd);
			out.writeInt(piv++);
			out.write(bytes);
			out.flush();
		}

		/** Waits (real time, main looper idled meanwhile) for a packet with command cmd; removes and returns its body, or null. */
		public JSONObject waitPacket(final int cmd, long millis) {
			final JSONObject[] got = { null };
			waitUntil(millis, new Callable<Boolean>() {
				public Boolean call() {
					synchronized (received) {
						for (int i = 0; i < received.size(); i++) {
							if ((Integer) received.get(i)[0] == cmd) {
								got[0] = (JSONObject) received.remove(i)[2];
								return true;
							}
						}
					}
					return false;
				}
			});
			return got[0];
		}

		public void close() {
			try {
				if (sock != null) sock.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	// ---------------------------------------------------------------- raw HTTP to the stand-in

	private static Map<String, String> header(String k, String v) {
		Map<String, String> m = new java.util.HashMap<String, String>();
		m.put(k, v);
		return m;
	}

	private static String form(String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	/** One request straight to the stand-in (no proxy); json or form body; the JSON reply. */
	public static JSONObject http(String method, String path, Map<String, String> headers, String json, String form) throws Exception {
		URL url = new URL("http://127.0.0.1:" + httpPort() + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod(method);
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
		String body = json != null ? json : form;
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", json != null ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while (in != null && (n = in.read(buf)) != -1) bos.write(buf, 0, n);
		String text = bos.toString("UTF-8").trim();
		return text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("doneCode", -1).put("text", text);
	}
}
