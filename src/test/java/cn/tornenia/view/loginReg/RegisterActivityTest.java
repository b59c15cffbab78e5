/*
 * Reaches RegisterActivity through the login screen's link, asks for a captcha and submits a
 * registration, then checks SysInfo, shared preferences and a fresh login on the server.
 * openFromLogin rebuilds the screen from the intent that was started, and askCaptcha waits for the
 * countdown before reading the code. Bad input is covered at two stages: a wrong captcha refused
 * by the server, and a three-letter password refused before any request.
 */
package cn.tornenia.view.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login screen's register link, captcha with countdown, register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	/**
	 * Fails the test if the register link does not start RegisterActivity within 1 second.
	 */
	private RegisterActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_toregister).performClick();
		Intent next = TestSupport.waitForStarted(RegisterActivity.class, 1000);
		assertNotNull("the register link opens RegisterActivity", next);
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	private static void type(RegisterActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Asks for a captcha and returns what the stand-in sent by "SMS". */
	private static String askCaptcha(RegisterActivity a, final String mobile) {
		type(a, R.id.et_register_phone, mobile);
		final TextView get = (TextView) a.findViewById(R.id.tv_register_getcaptcha);
		get.performClick();
		// The countdown shows as a disabled button whose text contains lb_reget_captcha, and the
		// code is then read from the server for that mobile.
		assertTrue("countdown runs", TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return !get.isEnabled() && get.getText().toString().contains(RuntimeEnvironment.getApplication().getString(R.string.lb_reget_captcha));
			}
		}));
		String code = TestSupport.captcha(mobile);
		assertNotNull(code);
		return code;
	}

	@Test
	public void registerOpensProfileCompletion() throws Exception {
		RegisterActivity a = openFromLogin();
		String mobile = TestSupport.newMobile();
		type(a, R.id.et_register_captcha, askCaptcha(a, mobile));
		type(a, R.id.et_register_pwd, "abc123");
		a.findViewById(R.id.btn_register_ok).performClick();

		// Success opens RegisterDetailActivity; the new uid is positive and is saved under
		// "userid", with the mobile saved under "username".
		assertNotNull(TestSupport.waitForStarted(RegisterDetailActivity.class, 8000));
		long uid = SysInfo.getUserid();
		assertTrue(uid > 0);
		assertEquals(uid, SharedPreferencesUtility.getLong("userid", 0));
		assertEquals(mobile, SharedPreferencesUtility.getString("username", ""));
		// After registration, loginStatus with the uid appended holds -2.
		assertEquals(-2, SharedPreferencesUtility.getInt("loginStatus" + uid, 0));
		// A login with the same mobile and password returning 0 shows that the account exists on
		// the server.
		assertEquals("the stand-in knows the new account", 0, TestSupport.login(mobile, "abc123"));
	}

	@Test
	public void wrongCaptchaShowsMessage() {
		RegisterActivity a = openFromLogin();
		String mobile = TestSupport.newMobile();
		askCaptcha(a, mobile);
		// A code other than the one sent gets errmsg_register_1002; the screen stays open and no
		// user id is stored.
		type(a, R.id.et_register_captcha, "000000x");
		type(a, R.id.et_register_pwd, "abc123");
		a.findViewById(R.id.btn_register_ok).performClick();

		final String msg = a.getString(R.string.errmsg_register_1002);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return msg.equals(TestSupport.latestToast()); }
		}));
		assertFalse(a.isFinishing());
		assertEquals(0, SharedPreferencesUtility.getLong("userid", 0));
	}

	@Test
	public void shortPasswordIsRefused() {
		RegisterActivity a = openFromLogin();
		type(a, R.id.et_register_phone, TestSupport.newMobile());
		// The password length check runs before any request, so its toast is read at once without
		// waiting.
		type(a, R.id.et_register_captcha, "123456");
		type(a, R.id.et_register_pwd, "abc");
		a.findViewById(R.id.btn_register_ok).performClick();
		assertEquals(a.getString(R.string.password_tooshort), TestSupport.latestToast());
	}
}
