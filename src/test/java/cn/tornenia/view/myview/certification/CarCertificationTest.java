/*
 * Covers the certification screens against the test server. The first test seeds the vehicle
 * catalogue preference and walks the car screen through brand and model selection, feeding each
 * child activity's result back to its parent by hand. It writes a licence photo where the camera
 * intent asked, waits for the commit button and submits. It then reads the stored request with a
 * direct HTTP call to command 10101 and checks the status shown on my space's certification tab.
 * The second test opens each certification screen and requires its commit button to start
 * disabled.
 */
package cn.tornenia.view.myview.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.CarAddActivity1;
import cn.tornenia.view.myview.CarTypeActivity;
import cn.tornenia.view.myview.MySpaceFragment_3_0;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Car certification picks brand then model, uploads the licence photo and submits 10128 (type 53); my space then shows it waiting. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CarCertificationTest {

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void carCertificationReachesServer() throws Exception {
		TestSupport.startServer();
		TestSupport.newLoggedInUser("车主", 1, "abc123");
		// the vehicle catalogue as the config sync stores it (pref "vvehicle")
		SharedPreferencesUtility.putString("vvehicle", "[{\"brandid\":1,\"brand\":\"奥迪\",\"icon\":\"audi\",\"initial\":\"A\","
				+ "\"models\":\"[{\\\"modelid\\\":11,\\\"model\\\":\\\"A4L\\\"},{\\\"modelid\\\":12,\\\"model\\\":\\\"A6L\\\"}]\"}]");

		// The seeded models field is a JSON string nested inside the array, hence the doubled
		// escaping; it lists models 11 and 12 under a single brand, which the list steps below
		// rely on.
		CertifyCarActivity a = Robolectric.buildActivity(CertifyCarActivity.class).setup().get();
		a.findViewById(R.id.ll_car).performClick();
		Intent brandIntent = TestSupport.waitForStarted(CarAddActivity1.class, 1000);
		assertNotNull(brandIntent);

		// brand list -> model list -> result back through the brand screen
		CarAddActivity1 brands = Robolectric.buildActivity(CarAddActivity1.class, brandIntent).setup().get();
		ListView bl = (ListView) brands.findViewById(R.id.brand_listview);
		// One brand in the seeded catalogue gives exactly one row.
		assertEquals(1, bl.getAdapter().getCount());
		bl.performItemClick(null, 0, 0);
		// The brand click starts the model screen for a result; the test builds that screen itself
		// from the recorded intent.
		Intent modelIntent = shadowOf(brands).getNextStartedActivityForResult().intent;
		// Position 1 in the model list is the second model, A6L with modelid 12, which the
		// assertion below expects.
		CarTypeActivity models = Robolectric.buildActivity(CarTypeActivity.class, modelIntent).setup().get();
		((ListView) models.findViewById(R.id.content_listview)).performItemClick(null, 1, 1);
		// Passing the model screen's own result code and intent back makes the brand screen finish
		// with the pick.
		shadowOf(brands).receiveResult(modelIntent, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
		assertTrue(brands.isFinishing());
		Intent picked = shadowOf(brands).getResultIntent();
		assertEquals(12, picked.getIntExtra("modelid", 0));
		// The car screen receives the pick under its brand request, as if the brand screen had
		// returned.
		shadowOf(a).receiveResult(brandIntent, Activity.RESULT_OK, picked);

		// licence photo from the camera (1002), written where the app asked
		a.findViewById(R.id.ll_add_drive).performClick();
		// The photo source menu is a dialog holding a list; populateItems creates its rows so the
		// click at position 2 reaches one, and that row must start the image capture checked next.
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		shadowOf(menu).populateItems();
		menu.performItemClick(null, 2, 2);
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The path comes from the EXTRA_OUTPUT uri; a 300 by 200 grey JPEG at quality 90 is
		// written there, as a camera would.
		File shot = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GRAY);
		FileOutputStream out = new FileOutputStream(shot);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data intent; the picture exists only in the file.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		final Activity act = a;
		// An enabled commit button is taken as the sign that the upload finished, with eight
		// seconds allowed.
		assertTrue("upload done, commit enabled", TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.btn_commit).isEnabled();
			}
		}));
		a.findViewById(R.id.btn_commit).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return act.isFinishing();
			}
		}));

		// The same server is asked over plain HTTP, with the session as _uid and _tkn in the body
		// and the command id in the _cmdid header, to read what it stored.
		JSONObject b = new JSONObject().put("tuserid", SysInfo.getUserid()).put("_uid", SysInfo.getUserid()).put("_tkn", SysInfo.getToken());
		java.util.Map<String, String> h = new java.util.HashMap<String, String>();
		h.put("_cmdid", "10101");
		JSONObject me = TestSupport.http("POST", "/web/service/excute", h, b.toString(), null);
		// Certification type 53 holds the car request: addition must be the chosen modelid as a
		// string, and uuid must not be empty.
		JSONObject car = me.getJSONObject("approve").getJSONObject("53");
		assertEquals("12", car.getString("addition"));
		assertTrue(car.getString("uuid").length() > 0);

		// my space's certification tab shows the car request waiting (prove from 10101)
		TestSupport.loadOwnUserInfo();
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// A bare BaseActivity hosts the fragment in the content view, so no main screen is needed.
		host.addFrament(android.R.id.content, new MySpaceFragment_3_0());
		TestSupport.settle(1000);
		host.findViewById(R.id.rb_certify).performClick();
		TestSupport.idle();
		// Only the car status shows, while the head photo status, with no request behind it, stays
		// hidden.
		assertEquals(View.VISIBLE, host.findViewById(R.id.tv_car_status).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.tv_head_status).getVisibility());
	}

	@Test
	public void commitWaitsForAnUploadOnEachCertificationScreen() throws Exception {
		TestSupport.startServer();
		TestSupport.newLoggedInUser("未认证", 1, "abc123");
		Class<?>[] screens = { CertifyPhotoActitity.class, CertifyIdentityActivity.class, CertifyCarActivity.class,
				CertifyDegreeActivity.class, CertifyPropertyActivity.class };
		for (Class<?> c : screens) {
			Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
			// The simple name is the failure message, so a failure names the screen whose button
			// started enabled.
			assertFalse(c.getSimpleName(), a.findViewById(R.id.btn_commit).isEnabled());
		}
	}
}
