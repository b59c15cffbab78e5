/*
 * Tests the nearby users fragment against the test server with two accounts: the logged-in user at
 * a set location and a peer of the other sex a short way off. up stores the own last location and
 * has the peer report a nearby position; down closes the peer connection and logs out. The first
 * test waits for the peer's row and checks it was copied into the local nearby table. It then taps
 * the row before and after the two become friends, to see the tap switch from the space screen to
 * the chat. The second test checks that the list is laid out with a real height.
 */
package cn.tornenia.view.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.NearByUserinfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.latestmessage.ChatFixture;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.amap.api.location.AMapLocation;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Nearby users: 10302 lists a user of the other sex near by, cached; a friend opens the chat, others their space. */
@RunWith(RobolectricTestRunner.class)
public class NearByUserFragmentTest {

	/**
	 * The second account, set in up; it stays null if up failed earlier, which down checks.
	 */
	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		ChatFixture.me("阿伟", 1);
		AMapLocation here = new AMapLocation("network");
		// The peer reported below sits 0.0001 degrees away in each coordinate, roughly ten metres,
		// with the same city code.
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setCityCode("021");
		SysInfo.setLastLocation(here);
		peer = ChatFixture.peer("小丽", 0);
		// the peer reports its position (any request carrying lat/lng does)
		peer.call(10301, new JSONObject().put("lat", 31.2305).put("lng", 121.4738).put("citycode", "021"));
	}

	@After
	public void down() {
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	@Test
	public void listsNearbyUserAndOpensByFriendship() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NearByUserFragment f = new NearByUserFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		final ListView list = (ListView) f.getView().findViewById(R.id.lv_nearby_list);
		// position returns -1 until the peer's row is present, so the wait ends once the peer is
		// listed.
		assertTrue(ChatFixture.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() { return position(list) >= 0; }
		}));
		int pos = position(list);

		// the list is mirrored into the local nearby table
		UserInfoAdapter db = new UserInfoAdapter(null);
		// The adapter is opened with a null context, and the loop looks only for the peer's id
		// among the returned rows.
		db.open();
		boolean cached = false;
		// |= keeps cached true once any row matches.
		for (UserInfo u : db.queryUsersNearby(0)) cached |= u.getUserid() == peer.uid;
		db.close();
		assertTrue(cached);

		// not a friend: the tap opens the user's space
		View row = list.getAdapter().getView(pos, null, list);
		// A real row view is passed to the click, and the same row and position are reused for the
		// second tap.
		list.performItemClick(row, pos, pos);
		Intent space = TestSupport.waitForStarted(OtherSpaceActivity.class, 2000);
		assertNotNull(space);
		assertEquals(peer.uid, space.getLongExtra("tuserid", 0));

		// a friend: the tap opens the chat
		ChatFixture.befriend(peer);
		list.performItemClick(row, pos, pos);
		Intent chat = TestSupport.waitForStarted(ChatActivity.class, 2000);
		assertNotNull(chat);
		assertEquals(peer.uid, chat.getLongExtra("buddyid", 0));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void listShowsOnTheScreen() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NearByUserFragment f = new NearByUserFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		TestSupport.idle();
		Rect r = new Rect();
		assertTrue(f.getView().findViewById(R.id.lv_nearby_list).getGlobalVisibleRect(r));
		// More than 100 visible pixels of height rules out a list squeezed to nothing.
		assertTrue(r.height() > 100);
	}

	/**
	 * Linear scan of the adapter for the peer's user id, giving -1 when it is absent or the list
	 * is empty.
	 */
	private int position(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((NearByUserinfo) list.getAdapter().getItem(i)).getUserInfo().getUserid() == peer.uid) return i;
		}
		return -1;
	}
}
