/*
 * Checks that dynamic screens with no entry point in the app still build and inflate. host()
 * places each fragment in a bare FragmentActivity and asserts it produced a view. The praise-list
 * test has a second client post near the seeded location and send a type 0 action on it. It then
 * opens the praise list for that post and expects exactly one row.
 */
package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens nothing opens (all and nearby dynamics grids, praise list) are in the build and open. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedDynamicScreensTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		// Every test runs as a fresh logged-in user, so the praised post below belongs to another
		// account.
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	private static void host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its view exists before the settle and
		// the null check. android.R.id.content is the activity's root content frame.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		TestSupport.settle(500);
		assertNotNull(f.getView());
	}

	@Test
	public void theyOpen() {
		host(new DynamicAllFragment());
		host(new DynamicNearFragment());
		// The praise list is built here without an infoid extra and must still come up.
		assertNotNull(Robolectric.buildActivity(PublishDynamicPraiseListActivity.class).setup().get());
		TestSupport.settle(500);
	}

	@Test
	public void praiseListShowsThePraisers() throws Exception {
		TestSupport.Client her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		long infoid = her.call(10804, new JSONObject().put("type", 0).put("content", "praised post")
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		her.call(10806, new JSONObject().put("infoid", infoid).put("type", 0));
		// The extra is put as an int, so the long id is narrowed here. An id beyond
		// Integer.MAX_VALUE would wrap.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDynamicPraiseListActivity.class).putExtra("infoid", (int) infoid);
		final ListView list = (ListView) Robolectric.buildActivity(PublishDynamicPraiseListActivity.class, i).setup().get().findViewById(R.id.praise_listview);
		assertTrue("praiser listed", TestSupport.waitUntil(10000, new Callable<Boolean>() {
			// The adapter is checked for null first because it may be set only after the reply
			// arrives. Exactly one row is expected for the single praise.
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == 1; }
		}));
		her.close();
	}
}
