/*
 * Hosts MySpaceFragment_3_0 in a plain BaseActivity for a logged-in user and checks it against the
 * stored profile row. The test covers the name drawn from the profile load, the tabs and the
 * settings button, and a head picture fed in through the crop result. A second test checks that
 * the short info line updates after a height pick. Waits poll the UI or the local database because
 * replies arrive asynchronously, and each test logs out afterwards.
 */
package cn.tornenia.view.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.setting.SettingActivity;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My space draws the profile from 10101 and a new head picture is uploaded, stored and kept by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MySpaceTest {

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void showsProfileAndChangesHead() throws Exception {
		final long uid = SpaceFixture.loggedInUser("我自己", 1);
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		final MySpaceFragment_3_0 ms = new MySpaceFragment_3_0();
		// The fragment is placed over the activity's content view, so its views are found through
		// the activity.
		host.addFrament(android.R.id.content, ms);
		TestSupport.idle();
		final Activity a = host;
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				TextView name = (TextView) a.findViewById(R.id.tv_name);
				// Polled for up to 5 seconds because the name is only set once the profile reply
				// has been stored and drawn.
				return name != null && "我自己".equals(name.getText().toString());
			}
		}));

		// the dynamics and certification tabs
		a.findViewById(R.id.rb_dynamic).performClick();
		// Gives the dynamic tab a second to issue and settle its load before switching away.
		TestSupport.settle(1000);
		a.findViewById(R.id.rb_certify).performClick();
		TestSupport.idle();
		assertNotNull(a.findViewById(R.id.rl_head));

		a.findViewById(R.id.iv_setting).performClick();
		assertNotNull(TestSupport.waitForStarted(SettingActivity.class, 1000));

		// the cropper's output, then the crop result (1004): scale, upload, store, type-12 dynamic
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		// The file name must match what the fragment reads after a crop; a 200 by 200 blue bitmap
		// at JPEG quality 90 gives it a decodable image.
		FileOutputStream out = new FileOutputStream(FileUtility.getTempCropedFile("tempCropedImage.jpg"));
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Called directly with null data, so the fragment has to take the image from the temp file
		// rather than from the intent.
		ms.onActivityResult(1004, Activity.RESULT_OK, null);
		assertTrue("head stored", TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				return StringUtility.isNotBlank(SpaceFixture.row(uid).getShead());
			}
		}));
		// the upload (src 1) told the server: the next 10101 keeps the new head
		String head = SpaceFixture.row(uid).getShead();
		// Reloading the profile overwrites the row from the server, so equality proves the server
		// kept the uploaded head, not just the local row.
		SpaceFixture.loadProfile(uid);
		assertEquals(head, SpaceFixture.row(uid).getShead());
	}

	@Test
	public void shortInfoSetsTheHeightApart() throws Exception {
		final long uid = SpaceFixture.loggedInUser("高个", 1);
		final BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		MySpaceFragment_3_0 ms = new MySpaceFragment_3_0();
		host.addFrament(android.R.id.content, ms);
		// the profile's 175, then 182 picked on the data tab's height wheel (150 + item - 1)
		assertTrue(shows(host, "座 · 175cm"));
		assertTrue(SpaceFixture.pickWheel(host, R.id.ll_ms_baseheight, 33));
		// The pick updates the stored row before the fragment's text is checked.
		assertEquals(182, SpaceFixture.row(uid).getHeight());
		// Hiding then showing the fragment makes it redraw the short info from the row that now
		// holds 182.
		host.hideFragment(ms);
		host.showFragment(ms);
		assertTrue(shows(host, "座 · 182cm"));
	}

	/**
	 * Polls for up to 5 seconds until the short info line contains the given part.
	 */
	private static boolean shows(final Activity a, final String part) {
		return TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.tv_short_userinfo)).getText().toString().contains(part);
			}
		});
	}
}
