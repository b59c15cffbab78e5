/*
 * Checks that the session PubLoginHelper saves from a login or reconnect reply survives a
 * simulated process restart. Each test passes a reply built by reply(host) to handleResult and/or
 * handleServerAddr. restart() then blanks SysInfo's static session fields by reflection, keeps the
 * preferences, and reruns NightSeApplication.onCreate, so the assertions see only what was
 * reloaded from storage. freshProcess also runs before every test, so no test can pass on values
 * still in memory from an earlier one.
 */
package cn.tornenia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session PubLoginHelper saves from a login/reconnect reply is what NightSeApplication
 * puts back into SysInfo when the process starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {

	/** SysInfo's in-memory session: what a new process starts without. */
	private static final String[] SESSION_FIELDS = { "userid", "loginUsername", "token", "password", "cmAddr",
			"cmPort", "servAddr", "resupaddr", "resdownaddr", "shareaddr", "rescdnaddr", "tenpayaddr", "alipayaddr",
			"mobile", "hasLoginPasswd", "hasPayPasswd", "loginType" };

	@Before
	public void freshProcess() throws Exception {
		for (String name : SESSION_FIELDS) {
			Field f = SysInfo.class.getDeclaredField(name);
			f.setAccessible(true);
			Class<?> t = f.getType();
			// The (Object) casts keep the boxed types apart: without them the nested conditional
			// would promote 0 to long, and setting a Long into an int field throws
			// IllegalArgumentException. Null goes only to reference fields, since a primitive
			// field rejects it.
			f.set(null, t == long.class ? (Object) 0L : t == int.class ? (Object) 0 : null);
		}
	}

	/** The app process starts again: memory is blank, the prefs file stays. */
	private void restart() throws Exception {
		freshProcess();
		((NightSeApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	/**
	 * Every address a reply carries is derived from host, so a test can tell which reply's values
	 * were restored; cmport is sent as text and must come back as the int 9001.
	 */
	private static JSONObject reply(String host) throws Exception {
		JSONObject r = new JSONObject();
		r.put("cmaddr", host);
		r.put("cmport", "9001");
		r.put("servaddr", "http://" + host + "/web");
		r.put("resupaddr", "http://" + host + "/up");
		r.put("resdownaddr", "http://" + host + "/down");
		r.put("shareaddr", "http://" + host + "/share");
		r.put("rescdnaddr", "http://" + host + "/cdn");
		r.put("tenpayaddr", "http://" + host + "/tenpay");
		r.put("alipayaddr", "http://" + host + "/alipay");
		return r;
	}

	@Test
	public void loginReplyIsRestoredOnNextStart() throws Exception {
		JSONObject r = reply("10.0.0.1");
		r.put("userid", 10086);
		r.put("token", "tkn-1");
		r.put("mobile", "13900000001");
		r.put("haspasswd", 1);
		r.put("haspaypasswd", 1);
		// Password "secret", then 1 and -2, which the assertions below read back as loginType "1"
		// and the per-user loginStatus -2; the mobile also becomes the login username.
		PubLoginHelper.handleResult(r, "secret", 1, -2);

		restart();

		assertEquals(10086L, SysInfo.getUserid());
		assertEquals("13900000001", SysInfo.getLoginUsername());
		assertEquals("13900000001", SysInfo.getMobile());
		assertEquals("tkn-1", SysInfo.getToken());
		assertEquals("1", SysInfo.getLoginType());
		assertEquals(1, SysInfo.getHasLoginPasswd());
		assertEquals(1, SysInfo.getHasPayPasswd());
		assertEquals("10.0.0.1", SysInfo.getCmAddr());
		assertEquals(9001, SysInfo.getCmPort());
		assertEquals("http://10.0.0.1/web", SysInfo.getServAddr());
		assertEquals("http://10.0.0.1/up", SysInfo.getResupaddr());
		assertEquals("http://10.0.0.1/down", SysInfo.getResdownaddr());
		assertEquals("http://10.0.0.1/share", SysInfo.getShareaddr());
		assertEquals("http://10.0.0.1/cdn", SysInfo.getRescdnaddr());
		assertEquals("http://10.0.0.1/tenpay", SysInfo.getTenpayaddr());
		assertEquals("http://10.0.0.1/alipay", SysInfo.getAlipayaddr());
		// the per-user state SplashActivity routes by: logged in, profile unfinished
		assertEquals(1, SharedPreferencesUtility.getInt("loginState10086", 0));
		assertEquals(-2, SharedPreferencesUtility.getInt("loginStatus10086", 0));
	}

	@Test
	public void reconnectReplyAddressesReplaceTheLoginOnes() throws Exception {
		JSONObject r = reply("10.0.0.1");
		r.put("userid", 7);
		r.put("token", "tkn-7");
		PubLoginHelper.handleResult(r, "secret", 0, 1);
		// The second reply's addresses overwrite the first's, while the userid and token from the
		// login stay.
		PubLoginHelper.handleServerAddr(reply("10.0.0.2"));

		restart();

		assertEquals(7L, SysInfo.getUserid());
		assertEquals("tkn-7", SysInfo.getToken());
		assertEquals("10.0.0.2", SysInfo.getCmAddr());
		assertEquals("http://10.0.0.2/web", SysInfo.getServAddr());
		assertEquals("http://10.0.0.2/down", SysInfo.getResdownaddr());
	}

	@Test
	public void withoutASavedUserNothingIsRestored() throws Exception {
		// Addresses saved with no user id are not put back at start, so the cm port stays 0 and
		// the addresses stay null.
		PubLoginHelper.handleServerAddr(reply("10.0.0.3"));

		restart();

		assertEquals(0L, SysInfo.getUserid());
		assertNull(SysInfo.getCmAddr());
		assertNull(SysInfo.getServAddr());
		assertEquals(0, SysInfo.getCmPort());
	}
}
