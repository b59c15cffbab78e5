/*
 * Checks two activities that no other screen starts. Both must be declared in the manifest, and
 * the licence screen must show its title and a non-empty text and close on back. The preparation
 * screen's two buttons must start the log-in and register activities.
 */
package cn.tornenia.view.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LisenceActivity and LoginPrepareActivity, which nothing opens, open when started. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

	@Test
	public void bothAreDeclared() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// getActivityInfo looks the component up in the manifest, so an undeclared activity fails
		// here rather than at start.
		assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, LisenceActivity.class), 0));
		assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, LoginPrepareActivity.class), 0));
	}

	@Test
	public void lisenceShowsTheLicence() {
		LisenceActivity a = Robolectric.buildActivity(LisenceActivity.class).setup().get();
		assertEquals(a.getString(R.string.txt_lisence_title), ((TextView) a.findViewById(R.id.tv_header_title)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.txt_lisence_content)).getText().length() > 0);
		a.findViewById(R.id.iv_header_back).performClick();
		// The back arrow only finishes the screen and starts nothing else.
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginPrepareOpensLoginAndRegister() {
		LoginPrepareActivity a = Robolectric.buildActivity(LoginPrepareActivity.class).setup().get();
		a.findViewById(R.id.btn_show_tologin).performClick();
		// Each button is checked with a short 100 ms wait, since opening these screens involves no
		// server call.
		assertNotNull(TestSupport.waitForStarted(LoginActivity.class, 100));
		a.findViewById(R.id.btn_show_toregister).performClick();
		assertNotNull(TestSupport.waitForStarted(RegisterActivity.class, 100));
	}
}
