/*
 * Drives registration end to end against the test server. A new account is registered, and the app
 * constants sync must store the user tags. The profile screen is then filled through its camera,
 * crop, wheel and tag controls, and submitted. The save must open VideoLoveActivity and set the
 * per-user login status to 1. Skipping that screen must open MainActivity_3_0, and a later fresh
 * log-in must still report status 1.
 */
package cn.tornenia.view.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.component.FlowLayout_3_0;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Complete the profile, then VideoLoveActivity leads on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDetailActivityTest {

	@Before
	public void up() throws Exception {
		// The server has to be running before the test registers the account and makes the
		// constants call.
		TestSupport.startServer();
	}

	@After
	public void down() {
		// Logs out after each test so the session this test created does not carry into the next
		// one.
		TestSupport.logout();
	}

	/**
	 * Writes a 320 by 320 JPEG at the URI's file path, making the parent folders first since that
	 * path may not exist yet.
	 */
	private static void jpeg(Uri where) throws Exception {
		// what the camera / crop app would have written
		File f = new File(where.getPath());
		f.getParentFile().mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) for (int y = 0; y < 320; y++) img.setRGB(x, y, 0xC02080);
		javax.imageio.ImageIO.write(img, "jpg", f);
	}

	@Test
	public void completeProfileThenVideoLoveThenMain() throws Exception {
		String mobile = TestSupport.newMobile();
		final long uid = TestSupport.register(mobile, "abc123");
		((AccountRequest) ApplicationContext.getBean("accountRequest")).getAppConstants(null);
		assertTrue("user tags from /sys/appconstants", TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return StringUtility.isNotBlank(SharedPreferencesUtility.getString("splash_user_tags", "")); }
		}));

		RegisterDetailActivity a = Robolectric.buildActivity(RegisterDetailActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		// head: camera, then crop
		a.findViewById(R.id.iv_register_head).performClick();
		// Item 1 of the picture-source dialog is the camera choice, confirmed by the 1002 request
		// code checked next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertEquals(1002, camera.requestCode);
		// The extra named output is where the activity told the camera to write; the file must
		// exist before the result is delivered, which then starts the crop request with code 1004.
		jpeg((Uri) camera.intent.getParcelableExtra("output"));
		sa.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals(1004, crop.requestCode);
		jpeg((Uri) crop.intent.getParcelableExtra("output"));
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// name, height, income (first wheel entries), one tag
		((TextView) a.findViewById(R.id.et_register_username)).setText("新人");
		a.findViewById(R.id.tv_register_height).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_singlewheel_ok).performClick();
		a.findViewById(R.id.tv_register_income).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_singlewheel_ok).performClick();
		FlowLayout_3_0 tags = (FlowLayout_3_0) a.findViewById(R.id.fl_register_tag);
		// Tags are built from the stored catalogue, so an empty layout would mean the constants
		// sync did not land.
		assertTrue("tags shown", tags.getChildCount() > 0);
		((CheckBox) tags.getChildAt(0)).setChecked(true);

		a.findViewById(R.id.btn_register_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Saving goes over the network, so the test waits up to 20 seconds for the next screen; 1
		// under loginStatus plus the user id marks a completed profile, 0 being the default when
		// the key is unset.
		Intent love = TestSupport.waitForStarted(VideoLoveActivity.class, 20000);
		assertNotNull("profile saved, VideoLoveActivity opened", love);
		assertEquals(1, SharedPreferencesUtility.getInt("loginStatus" + uid, 0));
		assertTrue(SysInfo.isLogined());

		// Built from the captured intent so VideoLoveActivity sees the extras the save put on it.
		VideoLoveActivity v = Robolectric.buildActivity(VideoLoveActivity.class, love).setup().get();
		v.findViewById(R.id.tv_videolove_skip).performClick();
		assertNotNull(TestSupport.waitForStarted(MainActivity_3_0.class, 1000));

		// the stand-in now holds a finished profile: a fresh log-in reports status 1
		assertEquals(0, TestSupport.login(mobile, "abc123"));
		// The log-in returns 0 on success and rewrites the status from the server's reply.
		assertEquals(1, SharedPreferencesUtility.getInt("loginStatus" + uid, 0));
	}
}
