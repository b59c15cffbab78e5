/*
 * Drives the other-user space screen against the test server: a second client posts dynamics
 * through command 10804, then the logged-in reader opens that author's space, switches to the
 * dynamics tab and checks what the list holds. dynamicsOf is the step all three tests share: it
 * builds OtherSpaceActivity for the given user id, waits for the tab's list to reach an exact row
 * count and returns the list. The tests then read its adapter items and click the hi button on
 * rows taken from it. Each test logs its reader in through SpaceFixture first, and down logs out
 * after every test so the next one starts without a session.
 */
package cn.tornenia.view.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.qiuou.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dynamics tab of a user's space lists them (10813) and says hi to one (10806). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserDynamicsTest {

	@After
	public void down() {
		// Runs after every test, including failing ones, so a session left by one test does not
		// carry into the next.
		TestSupport.logout();
	}

	@Test
	public void listsDynamicsAndSaysHi() throws Exception {
		SpaceFixture.loggedInUser("读者", 1);
		TestSupport.Client other = TestSupport.client("作者", 0);
		JSONObject d = new JSONObject().put("content", "今天天气好").put("type", 0).put("resource", "").put("lng", 116.4).put("lat", 39.9).put("citycode", "010");
		// -1 is only the fallback when the reply has no doneCode, so a missing code fails this
		// check just as a nonzero one does.
		assertEquals(0, other.call(10804, d).optInt("doneCode", -1));

		final ListView list = dynamicsOf(other.uid, 1);
		// Row 0 is the only row, because dynamicsOf waited for exactly one.
		final DynamicInfo info = (DynamicInfo) list.getAdapter().getItem(0);
		assertEquals("今天天气好", info.getContent());

		// A fresh row from the adapter, never attached to the list, is enough to reach the hi
		// button and click it.
		View item = list.getAdapter().getView(0, null, list);
		item.findViewById(R.id.btn_hi).performClick();
		// The praise count is read from the same DynamicInfo the adapter handed out, so the wait
		// only succeeds if the reply updates that object in place within five seconds.
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return info.getNpraise() == 1;
			}
		}));
	}
	@Test
	public void listedDynamicCarriesItsCommentsAndPraises() throws Exception {
		SpaceFixture.loggedInUser("看客", 1);
		TestSupport.Client other = TestSupport.client("博主", 0);
		JSONObject d = new JSONObject().put("content", "今天天气好").put("type", 0).put("resource", "").put("lng", 116.4).put("lat", 39.9).put("citycode", "010");
		// The reply's infoid names the new dynamic, and the comment and praise below are addressed
		// to it.
		long infoid = other.call(10804, d).getLong("infoid");
		// Type 1 with content adds a comment and type 0 without content adds a praise, which the
		// assertions below read back as one entry each.
		assertEquals(0, other.call(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "沙发")).optInt("doneCode", -1));
		assertEquals(0, other.call(10806, new JSONObject().put("infoid", infoid).put("type", 0)).optInt("doneCode", -1));

		DynamicInfo info = (DynamicInfo) dynamicsOf(other.uid, 1).getAdapter().getItem(0);
		List<ReplyInfoEntity> comments = info.getCommentsList();
		// A null list fails the assertion here instead of throwing, because of the short-circuit.
		assertTrue(comments != null && comments.size() == 1);
		assertEquals("沙发", comments.get(0).getContent());
		assertTrue(info.getPraisesList() != null && info.getPraisesList().size() == 1);
	}

	@Test
	public void twoHisBeforeTheFirstReplyPraiseBothDynamics() throws Exception {
		SpaceFixture.loggedInUser("连赞", 1);
		TestSupport.Client other = TestSupport.client("两条", 0);
		for (String content : new String[] { "第一条", "第二条" }) {
			JSONObject d = new JSONObject().put("content", content).put("type", 0).put("resource", "").put("lng", 116.4).put("lat", 39.9).put("citycode", "010");
			assertEquals(0, other.call(10804, d).optInt("doneCode", -1));
		}
		// Waiting for two rows makes sure positions 0 and 1 exist before the clicks.
		final ListView list = dynamicsOf(other.uid, 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_hi).performClick();
		// The second click goes out without waiting for the first reply, and both counts must
		// reach 1, so neither hi may be lost or land on the other dynamic.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_hi).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return ((DynamicInfo) list.getAdapter().getItem(0)).getNpraise() == 1
						&& ((DynamicInfo) list.getAdapter().getItem(1)).getNpraise() == 1;
			}
		}));
	}

	/** Opens the user's space on its dynamics tab and waits for count rows; the list. */
	private static ListView dynamicsOf(long tuserid, final int count) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OtherSpaceActivity.class).putExtra("tuserid", tuserid);
		final OtherSpaceActivity a = Robolectric.buildActivity(OtherSpaceActivity.class, i).setup().get();
		// A fixed delay, not a condition, gives the screen's startup loading time to finish before
		// the tab switch.
		TestSupport.settle(1500);
		// The list fills only after switching to the dynamics tab, so the wait below starts after
		// this click.
		a.findViewById(R.id.rb_dynamic).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) a.findViewById(R.id.clv_dynamic_myspace);
				// The count must match exactly: with count 2, a list still holding one row keeps
				// the wait going, and one holding three fails after five seconds.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		}));
		// Looked up again because the list found in the callback is local to it.
		return (ListView) a.findViewById(R.id.clv_dynamic_myspace);
	}
}
