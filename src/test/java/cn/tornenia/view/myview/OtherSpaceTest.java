/*
 * Opens OtherSpaceActivity on a second user's id as a logged-in viewer and works its controls in
 * order. The name must be drawn from the profile load. Follow is checked in the local database and
 * in the server's attention list, block in the server's blacklist, and report through its success
 * toast. The test ends with the certification tab and the big-head screen, and each step waits on
 * a toast or a server reply because the requests answer asynchronously.
 */
package cn.tornenia.view.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.common.ChecbigHeadActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Another user's space shows the profile; follow, block and report reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtherSpaceTest {

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void followBlockAndReport() throws Exception {
		SpaceFixture.loggedInUser("看客", 1);
		final TestSupport.Client other = TestSupport.client("小红", 0);

		Intent i = new Intent(RuntimeEnvironment.getApplication(), OtherSpaceActivity.class);
		// tuserid selects whose space the activity loads.
		i.putExtra("tuserid", other.uid);
		final OtherSpaceActivity a = Robolectric.buildActivity(OtherSpaceActivity.class, i).setup().get();
		assertTrue("10101 draws the name", TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				TextView name = (TextView) a.findViewById(R.id.tv_name);
				return name != null && "小红".equals(name.getText().toString());
			}
		}));

		// follow (10222)
		a.findViewById(R.id.tv_attention).performClick();
		assertTrue(SpaceFixture.waitToast(R.string.attention_user_success, 5000));
		UserInfoAdapter db = new UserInfoAdapter(a);
		db.open();
		// The local record is looked up with the followed user first and the viewer second.
		assertTrue(db.isAttention(other.uid, SysInfo.getUserid()));
		db.close();
		JSONArray att = SpaceFixture.callAsMe(10220, new JSONObject()).getJSONArray("list");
		// The server's attention list for the viewer must have the followed user as its first
		// entry.
		assertEquals(other.uid, att.getJSONObject(0).getLong("userid"));

		// block (10209): menu item 0
		a.findViewById(R.id.iv_setting).performClick();
		// The settings button opens a menu whose item 0 is block; pickMenu skips the title row
		// itself.
		SpaceFixture.pickMenu(0);
		assertTrue(SpaceFixture.waitToast(R.string.black_user_success, 5000));
		JSONArray black = SpaceFixture.callAsMe(10218, new JSONObject()).getJSONArray("list");
		assertEquals(other.uid, black.getJSONObject(0).getLong("userid"));

		// report (10108 after the transcript upload): menu item 1, then the first reason
		a.findViewById(R.id.iv_setting).performClick();
		SpaceFixture.pickMenu(1);
		// The report item opens a second menu whose first reason is picked; the 8 second wait
		// covers the upload that precedes the report command.
		SpaceFixture.pickMenu(0);
		assertTrue(SpaceFixture.waitToast(R.string.lb_report_success, 8000));

		// certification tab: the non-VIP viewer keeps the "open VIP" button
		a.findViewById(R.id.rb_certify).performClick();
		TestSupport.idle();
		// The viewer was created without VIP, so the open-VIP button stays visible.
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.tv_personal_vip).getVisibility());

		// big head
		a.findViewById(R.id.civ_user_head).performClick();
		assertNotNull(TestSupport.waitForStarted(ChecbigHeadActivity.class, 1000));
	}
}
