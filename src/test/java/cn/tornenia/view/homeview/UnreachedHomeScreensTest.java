package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.party.PartyListView;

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
		TestSupport.settle(1000);
		parties.refreshCompelete();
	}
}
