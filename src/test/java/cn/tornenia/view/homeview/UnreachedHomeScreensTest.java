/*
 * Starts home screens directly and drives their list pieces without navigating to them.
 * screensStart builds HomeFindPersonActivity, HomeTagSelectActivity and HomeLoveActivity, then
 * runs PartyListView's location and refresh calls using the find-person activity as its context.
 * The second test has two clients post video items through 10804. It taps the hi button on each of
 * their rows in HomeLoveActivity before any reply arrives, and expects both praise counts to reach
 * 1.
 */
package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.party.PartyListView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home screens nothing opens still start, with the pieces written for them (tag grids, party list). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UnreachedHomeScreensTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		MainActivity_3_0Test.loadOwnProfile(TestSupport.newLoggedInUser("旧页" + System.nanoTime() % 100000, 1, "abc123"));
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void screensStart() {
		// find-person: user tags of the other sex (the seed has three tags marked 0)
		HomeFindPersonActivity person = Robolectric.buildActivity(HomeFindPersonActivity.class).setup().get();
		GridView tags = (GridView) person.findViewById(R.id.gv_topic_person);
		assertEquals(3, tags.getAdapter().getCount());

		HomeTagSelectActivity tagSelect = Robolectric.buildActivity(HomeTagSelectActivity.class).setup().get();
		assertNotNull(((GridView) tagSelect.findViewById(R.id.gv_topic_party)).getAdapter());

		assertNotNull(Robolectric.buildActivity(HomeLoveActivity.class).setup().get());

		// the old home's party page asks 10601 for the located city
		PartyListView parties = new PartyListView(person);
		parties.doLocation(cn.tornenia.common.SysInfo.getLastLocation(), true);
		// Gives the 10601 request a second to complete before the refresh is finished.
		TestSupport.settle(1000);
		parties.refreshCompelete();
	}

	@Test
	public void twoHisOnTheVideoListBeforeTheFirstReplyPraiseBothVideos() throws Exception {
		TestSupport.Client her = TestSupport.client("视频甲" + System.nanoTime() % 100000, 0);
		TestSupport.Client other = TestSupport.client("视频乙" + System.nanoTime() % 100000, 0);
		final long[] ids = new long[2];
		int n = 0;
		for (TestSupport.Client c : new TestSupport.Client[] { her, other }) {
			// Each reply's infoid is stored in ids, in the same order as the clients, so the list
			// rows can be matched later.
			ids[n++] = c.call(10804, new JSONObject().put("type", 4).put("content", "video").put("resource", "cut|video")
					.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		}
		final ListView list = (ListView) Robolectric.buildActivity(HomeLoveActivity.class).setup().get().findViewById(R.id.love_listview);
		final int[] at = { -1, -1 };
		assertTrue(TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The null guard covers polls that run before the list has its adapter.
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					long id = ((DynamicInfo) list.getAdapter().getItem(i)).getInfoid();
					if (id == ids[0]) at[0] = i;
					if (id == ids[1]) at[1] = i;
				}
				return at[0] >= 0 && at[1] >= 0;
			}
		}));

		// The two clicks happen back to back, before either reply is awaited. The wait below needs
		// both items at npraise 1, so neither tap may be lost or counted on the other item.
		list.getAdapter().getView(at[0], null, list).findViewById(R.id.btn_hi).performClick();
		list.getAdapter().getView(at[1], null, list).findViewById(R.id.btn_hi).performClick();
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				return ((DynamicInfo) list.getAdapter().getItem(at[0])).getNpraise() == 1
						&& ((DynamicInfo) list.getAdapter().getItem(at[1])).getNpraise() == 1;
			}
		}));
	}
}
