/*
 * Checks the dynamics tab of MainActivity_3_0 against the test server. Its feed must list other
 * users' posts, the hi button on a row must praise the post and message its author, and the list
 * and a picture post must lay out and draw. Connected clients make posts with call 10804 before
 * the app user logs in. loadSelf then fetches the app user's own profile before the tab opens.
 * waitForPost polls the adapter until an infoid appears and returns its position, which the tests
 * use to build fresh rows with getView and tap them.
 */
package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.MainTabFragment;
import cn.tornenia.view.video.VideoRecorderActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The dynamics tab's attention feed (HTTP 10801) shows a post of the other sex; praising it (10806) sends the author a hi message. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

	private TestSupport.Client her;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		if (her != null) her.close();
		TestSupport.logout();
	}

	@Test
	public void feedShowsPostAndPraiseSendsHi() throws Exception {
		// The time-based suffix, from 0 to 99999, gives each run a user name different from
		// earlier runs.
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		her.connect();
		// A type 0 post with a position and city code; the server's reply carries its infoid.
		final long infoid = her.call(10804, new JSONObject().put("type", 0).put("content", "feed post")
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();

		MainActivity_3_0 main = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		// Idling after the tab switch lets the tab finish setting up before its list is looked up.
		main.onTabClick(MainTabFragment.TabAction.DYNAMIC);
		TestSupport.idle();
		final ListView list = (ListView) main.findViewById(R.id.dynamic_listview);
		assertNotNull(list);
		// Held in an array so the anonymous Callable below can read the position.
		final int[] pos = { waitForPost(list, infoid) };

		// getView with no convertView builds a fresh row bound to the post, and its hi button is
		// tapped directly.
		View row = list.getAdapter().getView(pos[0], null, list);
		row.findViewById(R.id.btn_hi).performClick();
		JSONObject praise = her.waitPacket(10807, 10000);
		assertNotNull("author told of the praise", praise);
		// Type 0 marks the author's notice as a praise; the detail test's comment notice uses 1.
		assertEquals(0, praise.getInt("type"));
		assertNotNull("hi message sent to the author", her.waitPacket(10212, 10000));
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				// The praise count must reach 1 in the adapter's item itself, which is read again
				// on each poll.
				return ((DynamicInfo) list.getAdapter().getItem(pos[0])).getNpraise() == 1;
			}
		}));
	}

	@Test
	public void twoHisBeforeTheFirstReplyPraiseBothPosts() throws Exception {
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		her.connect();
		TestSupport.Client other = TestSupport.client("小兰" + System.nanoTime() % 100000, 0);
		other.connect();
		final long first = her.call(10804, new JSONObject().put("type", 0).put("content", "first post")
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		final long second = other.call(10804, new JSONObject().put("type", 0).put("content", "second post")
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		final ListView list = (ListView) dynamicsTab().findViewById(R.id.dynamic_listview);
		// Both posts must be in the feed before either hi is tapped.
		final int a = waitForPost(list, first), b = waitForPost(list, second);

		list.getAdapter().getView(a, null, list).findViewById(R.id.btn_hi).performClick();
		// Tapped straight after the first, before any reply has come back; both praises must still
		// land.
		list.getAdapter().getView(b, null, list).findViewById(R.id.btn_hi).performClick();
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				return ((DynamicInfo) list.getAdapter().getItem(a)).getNpraise() == 1
						&& ((DynamicInfo) list.getAdapter().getItem(b)).getNpraise() == 1;
			}
		}));
		assertNotNull("hi to the first author", her.waitPacket(10212, 5000));
		assertNotNull("hi to the second author", other.waitPacket(10212, 5000));
		other.close();
	}

	/**
	 * The qualifiers give a 360 by 640 dp mdpi screen, so the list is laid out with a real size.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void feedListShowsOnTheScreen() throws Exception {
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		MainActivity_3_0 main = dynamicsTab();
		Rect r = new Rect();
		assertTrue(main.findViewById(R.id.dynamic_listview).getGlobalVisibleRect(r));
		// A visible height over 100 pixels shows the list actually takes up screen space.
		assertTrue(r.height() > 100);
	}

	@Test
	public void picturePostDrawsInTheFeed() throws Exception {
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		her.connect();
		// Type 2 with a resource of two entries split by ';', "p1|p1" and "p2|p2", makes a picture
		// post.
		long infoid = her.call(10804, new JSONObject().put("type", 2).put("content", "图片").put("resource", "p1|p1;p2|p2")
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		ListView list = (ListView) dynamicsTab().findViewById(R.id.dynamic_listview);
		View row = list.getAdapter().getView(waitForPost(list, infoid), null, list);
		// Width is exactly 360, while a height spec of 0 is UNSPECIFIED, so the row takes its
		// natural height.
		row.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 360, row.getMeasuredHeight());
		// The extra pixel keeps the bitmap height above zero even if the row measured 0 tall,
		// which createBitmap would reject. The test passes as long as drawing throws nothing.
		row.draw(new Canvas(Bitmap.createBitmap(360, row.getMeasuredHeight() + 1, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void menuRowStartsWhatItNames() throws Exception {
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		MainActivity_3_0 main = dynamicsTab();
		main.findViewById(R.id.tv_header_menu).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		// populateItems makes the shadow list build its rows from the adapter, so item clicks can
		// reach them.
		shadowOf(menu).populateItems();
		for (int p = 0; p < menu.getAdapter().getCount(); p++) {
			// The row is found by its label, so the menu's order does not matter.
			if ("Record a video".equals(menu.getAdapter().getItem(p))) menu.performItemClick(null, p, p);
		}
		assertNotNull(TestSupport.waitForStarted(VideoRecorderActivity.class, 1000));
	}

	/** Waits for post infoid in the feed list and returns its position. */
	private static int waitForPost(final ListView list, final long infoid) {
		final int[] pos = { -1 };
		assertTrue("post in feed", TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				// A null adapter ends the scan at once and the poll tries again; if several rows
				// match, the last position wins.
				for (int i = 0; a != null && i < a.getCount(); i++)
					if (((DynamicInfo) a.getItem(i)).getInfoid() == infoid) pos[0] = i;
				return pos[0] >= 0;
			}
		}));
		// The assert above ensures that the returned position is never -1.
		return pos[0];
	}

	private static MainActivity_3_0 dynamicsTab() {
		MainActivity_3_0 main = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		main.onTabClick(MainTabFragment.TabAction.DYNAMIC);
		// Idles after the click so callers find the tab's views in place.
		TestSupport.idle();
		return main;
	}

	/** The app's own 10101 for itself, which stores the own profile locally as login does. */
	static void loadSelf() {
		final boolean[] done = { false };
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// A message with what 10101 or 1011 ends the wait; both are treated alike.
				if (msg.what == 10101 || msg.what == 1011) done[0] = true;
			}
		};
		// The request asks for the user id that SysInfo holds, so this runs after newLoggedInUser.
		try {
			((cn.tornenia.net.request.UserRequest) cn.tornenia.common.ApplicationContext.getBean("userRequest")).getUserInfo(cn.tornenia.common.SysInfo.getUserid(), h);
		} catch (cn.tornenia.net.common.NetworkException e) {
			// Rethrown unchecked, so loadSelf declares no checked exception.
			throw new RuntimeException(e);
		}
		// The wait's result is not asserted; loadSelf returns once the reply comes or the limit
		// passes.
		TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}
}
