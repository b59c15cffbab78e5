/*
 * Checks that ChatRoomActivity's header menu launches RaiseFundActivity with the room's members,
 * and that the member adapter clears a recycled row's badges. Setup seeds the room and logs in a
 * new user. The test registers two clients, gives only one of them proofs through 10102, and joins
 * both with 11005. It then opens the room and follows the captured intent into the list screen,
 * where it compares the two members' rows.
 */
package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.latestmessage.RaiseFundActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The tag chat room's member menu opens its member list (11015). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatRoomMembersTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		HomeFindPartyTest.seedRoom();
		MainActivity_3_0Test.loadOwnProfile(TestSupport.newLoggedInUser("看成员" + System.nanoTime() % 100000, 1, "abc123"));
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void aRecycledMemberRowShowsNoEarlierMembersBadges() throws Exception {
		TestSupport.Client verified = TestSupport.client("认证室友" + System.nanoTime() % 100000, 0);
		TestSupport.Client plain = TestSupport.client("普通室友" + System.nanoTime() % 100000, 0);
		// Sets every flag in the prove string to 1 for verified only, so hers is the row expected
		// to show ic_ms_identity_1 at the check below.
		assertEquals(0, verified.call(10102, new JSONObject().put("prove", "{\"idcard\":1,\"mobile\":1,\"head\":1,\"asset\":1,\"edu\":1,\"vehicle\":1}")).getInt("doneCode"));
		for (TestSupport.Client her : new TestSupport.Client[] { verified, plain }) {
			assertEquals(0, her.call(11005, new JSONObject().put("roomid", HomeFindPartyTest.ROOM)).getInt("doneCode"));
		}

		// the header's member menu opens the member list
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("roomid", HomeFindPartyTest.ROOM)
				.putExtra("roomname", "吃货").putExtra("logo", "").putExtra("tagid", 4);
		// The controller is kept so the room activity can be paused, stopped and destroyed at the
		// end.
		ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, i).setup();
		room.get().findViewById(R.id.tv_header_menu).performClick();
		// waitForStarted yields only the launched intent, so the list activity is built by hand
		// from it on the next line with the same extras.
		Intent members = TestSupport.waitForStarted(RaiseFundActivity.class, 3000);
		assertNotNull(members);
		ActivityController<RaiseFundActivity> list = Robolectric.buildActivity(RaiseFundActivity.class, members).setup();
		final ListView lv = (ListView) list.get().findViewById(R.id.lv_userlist);
		// Holds the row positions of verified and plain, -1 until found. Each poll rescans every
		// row because the order the server returns is not fixed.
		final int[] at = { -1, -1 };
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				for (int n = 0; n < lv.getAdapter().getCount(); n++) {
					long uid = ((UserInfo) lv.getAdapter().getItem(n)).getUserid();
					if (uid == verified.uid) at[0] = n;
					if (uid == plain.uid) at[1] = n;
				}
				return at[0] >= 0 && at[1] >= 0;
			}
		}));
		// A null convertView makes the adapter inflate a fresh row bound to verified.
		View row = lv.getAdapter().getView(at[0], null, lv);
		ImageView identity = (ImageView) row.findViewById(R.id.iv_identity_state);
		assertEquals(R.drawable.ic_ms_identity_1, shadowOf(identity.getDrawable()).getCreatedFromResId());
		// Passing that row as convertView for plain's position must return the same view. The
		// identity ImageView held above is then bound to plain, and the next check proves
		// verified's badge no longer shows on it.
		assertEquals(row, lv.getAdapter().getView(at[1], row, lv));
		assertNotEquals(R.drawable.ic_ms_identity_1, shadowOf(identity.getDrawable()).getCreatedFromResId());
		// Both activities are torn down, the list first and then the room that launched it.
		list.pause().stop().destroy();
		room.pause().stop().destroy();
	}
}
