/*
 * Builds the settings screen for a logged-in user and checks that its rows start the general and
 * blacklist sub-screens, and that confirming logout clears the session, opens the login screen and
 * finishes the settings screen.
 */
package cn.tornenia.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.myview.BlockUserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings menu opens its sub-screens and logs out. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		TestSupport.newLoggedInUser("设置", 1, "abc123");
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void menuOpensSubScreensAndLogsOut() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.rl_setting_general).performClick();
		// Non-null means an intent for that class was started within the 1000 given to
		// waitForStarted.
		assertNotNull(TestSupport.waitForStarted(SubMenuGeneralActivity.class, 1000));
		a.findViewById(R.id.rl_setting_blacklist).performClick();
		assertNotNull(TestSupport.waitForStarted(BlockUserListActivity.class, 1000));

		a.findViewById(R.id.btn_setting_logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Logout needs confirmation: only the dialog's positive button triggers it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the logout before its effects are checked.
		TestSupport.idle();
		// A user id of 0 means no one is logged in any more.
		assertEquals(0, SysInfo.getUserid());
		assertNotNull(TestSupport.waitForStarted(LoginActivity.class, 1000));
		assertTrue(a.isFinishing());
	}
}
