/*
 * Follows the forgotten-password flow from the login screen's link to a new password, then checks
 * the change on the server by logging in with both passwords. The screen is rebuilt from the
 * intent the link started, because Robolectric does not launch it. A captcha request must both
 * give the server a code and disable its button before the code is typed. A password with an
 * underscore is refused on the screen before a valid one is accepted.
 */
package cn.tornenia.view.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset the password with a captcha, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordForgetActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	/** Types into the screen's own field: clears it, then enters the text. */
	private static void type(PasswordForgetActivity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		// Clearing first makes the field hold only the new text when type is called again for the
		// same field.
		field.getText().clear();
		field.append(text);
	}

	@Test
	public void resetThenLogInWithNewPassword() throws Exception {
		final TestSupport.Client user = TestSupport.client("忘记", 0, "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_forgetpwd).performClick();
		Intent next = TestSupport.waitForStarted(PasswordForgetActivity.class, 1000);
		assertNotNull(next);
		final PasswordForgetActivity a = Robolectric.buildActivity(PasswordForgetActivity.class, next).setup().get();

		type(a, R.id.et_forgetpwd_phone, user.mobile);
		final TextView get = (TextView) a.findViewById(R.id.tv_forgetpwd_getcaptcha);
		get.performClick();
		// Both must hold: the server has a code for this mobile, and the countdown has disabled
		// the get button.
		assertTrue("captcha sent, countdown runs", TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return TestSupport.captcha(user.mobile) != null && !get.isEnabled(); }
		}));
		type(a, R.id.et_forgetpwd_captcha, TestSupport.captcha(user.mobile));
		// not 6-20 letters/digits: refused by the screen
		type(a, R.id.et_forgetpwd_pwd, "new_pw99");
		type(a, R.id.et_forgetpwd_confirmpwd, "new_pw99");
		a.findViewById(R.id.btn_forgetpwd_ok).performClick();
		assertEquals(a.getString(R.string.password_fomatter), TestSupport.latestToast());

		type(a, R.id.et_forgetpwd_pwd, "newpw99");
		type(a, R.id.et_forgetpwd_confirmpwd, "newpw99");
		a.findViewById(R.id.btn_forgetpwd_ok).performClick();
		// On success the screen finishes itself, so isFinishing is polled for up to 5 seconds
		// before the success toast is read.
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return a.isFinishing(); }
		}));
		assertEquals(a.getString(R.string.msg_update_password_success), TestSupport.latestToast());

		// The old password now gets 1002 from login and the new one gets 0.
		assertEquals(1002, TestSupport.login(user.mobile, "abc123"));
		assertEquals(0, TestSupport.login(user.mobile, "newpw99"));
	}
}
