/*
 * Follows an account without a mobile number from first login to a bound number. The test logs in
 * through publicLogin with a fresh unionid, then connects the socket and loads its own profile as
 * the login flow does, then starts the main screen, which must start the binding screen. The test
 * fills phone and captcha there and waits for that screen to finish. It then checks the number in
 * SysInfo, in the hasmobile preference and on the already-bound screen, and a second main screen
 * must not ask again.
 */
package cn.tornenia.view.myview.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.entity.wx.WxUserInfo;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen asks a user without a mobile to bind one; the bound number is kept and shown. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void bindMobileFromMainScreen() throws Exception {
		// a WeChat account has no mobile
		WxUserInfo wx = new WxUserInfo();
		// A fresh mobile as suffix makes the unionid differ on every run.
		wx.setUnionid("wx-" + TestSupport.newMobile());
		wx.setNickName("微信");
		wx.setSex(1);
		wx.setHeadimgurl("");
		wx.setProvince("北京");
		wx.setCity("北京");
		assertEquals(0, ((AccountRequest) ApplicationContext.getBean("accountRequest")).publicLogin(wx, 1));
		// An empty hasmobile preference is the state in which the main screen asks; the same key
		// must hold the number once it is bound.
		assertEquals("", SharedPreferencesUtility.getString("hasmobile", ""));
		// as LoginActivity goes on: socket, then the own profile into the database
		assertEquals(0, TestSupport.connect());
		assertEquals(0, TestSupport.loadOwnUserInfo());

		// setup runs the main screen's startup, during which it must start the binding screen
		// within two seconds.
		Robolectric.buildActivity(MainActivity_3_0.class).setup();
		Intent bind = TestSupport.waitForStarted(BindingMobileActivity.class, 2000);
		assertNotNull("main screen asks for a mobile", bind);

		final BindingMobileActivity a = Robolectric.buildActivity(BindingMobileActivity.class, bind).setup().get();
		final String mobile = TestSupport.newMobile();
		((TextView) a.findViewById(R.id.et_binding_phone)).setText(mobile);
		a.findViewById(R.id.tv_binding_getcaptcha).performClick();
		// The wait ends only when the server has issued a code for this number and the get-captcha
		// button is disabled, so the code read next exists.
		assertTrue("captcha sent", TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return TestSupport.captcha(mobile) != null && !a.findViewById(R.id.tv_binding_getcaptcha).isEnabled(); }
		}));
		((TextView) a.findViewById(R.id.et_binding_captcha)).setText(TestSupport.captcha(mobile));
		a.findViewById(R.id.btn_binding_ok).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return a.isFinishing(); }
		}));
		// The toast is compared with the app's own string resource, so the check follows any
		// wording change there.
		assertEquals(a.getString(R.string.account_binding_success), TestSupport.latestToast());
		assertEquals(mobile, SysInfo.getMobile());
		assertEquals("kept for the next start", mobile, SharedPreferencesUtility.getString("hasmobile", ""));

		BindMobileAlreadyActivity shown = Robolectric.buildActivity(BindMobileAlreadyActivity.class).setup().get();
		String text = ((TextView) shown.findViewById(R.id.tv_binding_already)).getText().toString();
		// For an 11-digit number the first three digits and the last four (indices 7 to 10) must
		// appear, so a hidden middle part still passes; the text doubles as the failure message.
		assertTrue(text, text.contains(mobile.substring(0, 3)) && text.contains(mobile.substring(7, 11)));

		Robolectric.buildActivity(MainActivity_3_0.class).setup();
		// Half a second without the binding screen counts as success; a start after that would go
		// unnoticed.
		assertNull("no second request", TestSupport.waitForStarted(BindingMobileActivity.class, 500));
	}
}
