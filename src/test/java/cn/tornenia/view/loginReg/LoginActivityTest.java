/*
 * Runs LoginActivity against the server from TestSupport.startServer and checks what a login
 * leaves behind: a started MainActivity_3_0, the user id and login flag in SysInfo, and the shared
 * preferences. typeAndLogin fills the account and password fields, marks the account field as
 * focused and clicks login, while toast polls for an expected message. Other cases cover refusals
 * from the server, the empty-field check made before any request, re-login driven only by intent
 * extras, and the WeChat button when no client is installed.
 */
package cn.tornenia.view.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.tornenia.TestSupport;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in, wrong password / empty fields, automatic re-login, WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	/**
	 * Returns the activity so callers can read its string resources when checking toasts.
	 */
	private static LoginActivity typeAndLogin(String account, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText acc = (EditText) a.findViewById(R.id.et_login_account);
		acc.setText(account);
		((EditText) a.findViewById(R.id.et_login_pwd)).setText(pwd);
		// the user has tapped into the field (Robolectric's activity reports focus only when told)
		acc.requestFocus();
		shadowOf(a).setCurrentFocus(acc);
		a.findViewById(R.id.btn_login_login).performClick();
		return a;
	}

	private static boolean toast(final String text) {
		// Polls for up to 8 seconds because login replies come back asynchronously, and succeeds
		// once the newest toast equals text.
		return TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return text.equals(TestSupport.latestToast()); }
		});
	}

	@Test
	public void logInReachesMain() throws Exception {
		TestSupport.Client user = TestSupport.client("登录", 1, "abc123");
		typeAndLogin(user.mobile, "abc123");
		// login, socket 10001, then 10101 10201 10220 10105 10114
		assertNotNull(TestSupport.waitForStarted(MainActivity_3_0.class, 20000));
		assertEquals(user.uid, SysInfo.getUserid());
		// The uid is both set in SysInfo and saved under "userid", and loginState with the uid
		// appended is 1 after a normal login.
		assertEquals(user.uid, SharedPreferencesUtility.getLong("userid", 0));
		assertEquals(1, SharedPreferencesUtility.getInt("loginState" + user.uid, 0));
		assertTrue(SysInfo.isLogined());
		assertTrue("notification settings stored (10114)",
				SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "").length() > 0);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsShowMessages() throws Exception {
		TestSupport.Client user = TestSupport.client("密码", 0, "abc123");
		// A wrong password shows errmsg_password_wrong and leaves "userid" at its default of 0.
		LoginActivity a = typeAndLogin(user.mobile, "wrong99");
		assertTrue(toast(a.getString(R.string.errmsg_password_wrong)));
		assertEquals(0, SharedPreferencesUtility.getLong("userid", 0));

		// A new mobile that was never registered gets errmsg_user_not_exists.
		a = typeAndLogin(TestSupport.newMobile(), "abc123");
		assertTrue(toast(a.getString(R.string.errmsg_user_not_exists)));

		// Empty fields are refused at once, so the toast is read without waiting, and no activity
		// is started within 500 ms.
		a = typeAndLogin("", "");
		assertEquals(a.getString(R.string.register_not_enough), TestSupport.latestToast());
		assertNull(TestSupport.waitForStarted(500));
	}

	@Test
	public void automaticReloginWithExitDialogExtras() throws Exception {
		TestSupport.Client user = TestSupport.client("重登", 1, "abc123");
		// what UIHelper.showExitDialog puts on its re-login intent
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// These three extras are enough for LoginActivity to log in on its own during setup,
		// without typing or a click; relogin_type is passed as the string "0".
		i.putExtra("relogin_uid", user.uid);
		i.putExtra("relogin_pswd", "abc123");
		i.putExtra("relogin_type", "0");
		Robolectric.buildActivity(LoginActivity.class, i).setup();
		assertNotNull(TestSupport.waitForStarted(MainActivity_3_0.class, 20000));
		assertEquals(user.uid, SysInfo.getUserid());
	}

	@Test
	public void weChatSignInReportsClientMissing() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no WeChat client the click only shows a toast, and no activity starts within 300
		// ms.
		a.findViewById(R.id.iv_login_wxlogin).performClick();
		TestSupport.idle();
		assertEquals("请安装微信", TestSupport.latestToast());
		assertNull(TestSupport.waitForStarted(300));
		// WeChat's callback screen is declared
		android.app.Application app = RuntimeEnvironment.getApplication();
		// getActivityInfo throws NameNotFoundException for a component missing from the manifest,
		// so a non-null result proves the callback activity is declared.
		assertNotNull(app.getPackageManager().getActivityInfo(
				new android.content.ComponentName(app, "cn.tornenia.qiuou.wxapi.WXEntryActivity"), 0));
	}
}
