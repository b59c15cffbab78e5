package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.tornenia.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the screens nothing opens (all and nearby dynamics grids, praise list) are in the build and open. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedDynamicScreensTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	private static void host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		TestSupport.settle(500);
		assertNotNull(f.getView());
	}

	@Test
	public void theyOpen() {
		host(new DynamicAllFragment());
		host(new DynamicNearFragment());
		assertNotNull(Robolectric.buildActivity(PublishDynamicPraiseListActivity.class).setup().get());
		TestSupport.settle(500);
	}
}
