/*
 * Tests the home tab of MainActivity_3_0 and two of its list adapters. In the first test another
 * client posts a declaration (10821) and a chat-five post (10910). The test then waits for the
 * love grid and the chat-five list to show them and follows a row to Chat5DetailActivity. A layout
 * test checks that the grid is visible on a 360x640 dp screen. Two further tests call
 * HomeLoveAdapter and Chat5Adaper directly, with no server data.
 */
package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.homeview.adapter.Chat5Adaper;
import cn.tornenia.view.homeview.adapter.HomeLoveAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home tab shows another user's love declaration (10822) and, on the chat-five tab, her five-spot post (10912); a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeFragment_3_0Test {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		MainActivity_3_0Test.loadOwnProfile(TestSupport.newLoggedInUser("看客" + System.nanoTime() % 100000, 1, "abc123"));
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void homeShowsDeclarationsAndFiveSpotPosts() throws Exception {
		TestSupport.Client her = TestSupport.client("心动" + System.nanoTime() % 100000, 0);
		// The content is sent through UTF2Unicode and decoded with unicode2UTF when checked. The
		// resource and ressize fields are pipe-separated pairs that match each other part for
		// part.
		JSONObject decl = new JSONObject().put("lng", 116.39).put("lat", 39.90).put("type", 4).put("citycode", "010")
				.put("content", UserHelper.UTF2Unicode("来约")).put("resource", "cut1|video1").put("ressize", "10|2000");
		assertEquals(0, her.call(10821, decl).getInt("doneCode"));
		JSONObject post = new JSONObject().put("citycode", "010").put("lng", 116.39).put("lat", 39.90).put("sex", 0)
				.put("type", 1).put("purpose", 0).put("topic", "看电影");
		assertEquals(0, her.call(10910, post).getInt("doneCode"));

		// The activity is built only after both posts exist, so its loads can find them.
		final MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		final GridView love = (GridView) a.findViewById(R.id.gv_home_love);
		assertTrue(TestSupport.waitUntil(20000, new Callable<Boolean>() {
			public Boolean call() {
				return love.getAdapter() != null && love.getAdapter().getCount() == 1;
			}
		}));
		assertEquals("来约", UserHelper.unicode2UTF(((DynamicInfo) love.getAdapter().getItem(0)).getContent()));

		// Switching to the chat-five tab is what fills lv_home; idle lets the click's work run.
		a.findViewById(R.id.rb_chat5).performClick();
		TestSupport.idle();
		final ListView list = (ListView) a.findViewById(R.id.lv_home);
		assertTrue(TestSupport.waitUntil(20000, new Callable<Boolean>() {
			public Boolean call() {
				// A ListView with headers returns a wrapping adapter whose count includes the
				// header views. One post therefore gives getHeaderViewsCount() + 1 items, and the
				// post sits at index getHeaderViewsCount().
				return list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1;
			}
		}));
		Chat5UserInfo row = (Chat5UserInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(her.uid, row.getUserInfo().getUserid());

		// The row view's own click is used rather than performItemClick, because the detail screen
		// is started from the row.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent detail = TestSupport.waitForStarted(Chat5DetailActivity.class, 3000);
		assertNotNull(detail);
		ArrayList<Chat5UserInfo> data = detail.getParcelableArrayListExtra("chat5data");
		// The position extra indexes into the chat5data list sent with it, and that entry must be
		// her post.
		assertEquals(her.uid, data.get(detail.getIntExtra("position", -1)).getUserInfo().getUserid());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void declarationsGridShowsOnTheScreen() throws Exception {
		MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		TestSupport.idle();
		Rect r = new Rect();
		// getGlobalVisibleRect returns false when the view is fully off screen. At mdpi, a height
		// above 100 px means more than 100 dp is shown.
		assertTrue(a.findViewById(R.id.gv_home_love).getGlobalVisibleRect(r));
		assertTrue(r.height() > 100);
	}

	/**
	 * Only the id and name are set. No head image is set, which the screenshot test depends on.
	 */
	private static UserInfo user(long uid) {
		UserInfo u = new UserInfo();
		u.setUserid(uid);
		u.setUsername("她");
		return u;
	}

	/** A declaration whose author has no head image still loads its video screenshot. */
	@Test
	public void declarationOfAUserWithoutHeadImageLoadsItsScreenshot() {
		DynamicInfo d = new DynamicInfo();
		d.setResource("cut1|video1");
		d.setUserInfo(user(7));
		HomeLoveAdapter adapter = new HomeLoveAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(d));
		ImageView cut = (ImageView) adapter.getView(0, null, null).findViewById(R.id.iv_video_cut);
		// A non-null loading URI means ImageLoader was asked to load an image into the cut view.
		assertNotNull(ImageLoader.getInstance().getLoadingUriForView(cut));
	}

	/** A liked-persons row reused for another entry (e.g. after a refresh) shows that entry's persons. */
	@Test
	public void recycledLikedRowShowsItsOwnPersons() {
		Chat5UserInfo first = new Chat5UserInfo();
		first.setLikedList(Collections.singletonList(user(1)));
		Chat5UserInfo second = new Chat5UserInfo();
		second.setLikedList(Collections.singletonList(user(2)));
		Chat5Adaper adapter = new Chat5Adaper(RuntimeEnvironment.getApplication(), 1);
		adapter.updateData(Arrays.asList(first, second));
		// The row built for position 0 is passed as convertView for position 1, as when the list
		// recycles a row.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		GridView liked = (GridView) row.findViewById(R.id.gv_like_person);
		// The inner grid must show the second entry's person (id 2), not the first one's (id 1).
		assertEquals(2, ((UserInfo) liked.getAdapter().getItem(0)).getUserid());
	}
}
