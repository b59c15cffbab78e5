/*
 * Tests BuddyActivity's friend list and its special rows against the test server. Setup logs in a
 * user through ChatFixture, creates a peer and makes them friends. Teardown closes the peer before
 * logging out. The tests reach BuddyActivity from the me tab or by opening it directly. They find
 * rows by FriendInfo userid: the friend by peer.uid, and the special rows by the ids 0, -3 and -4
 * that the tests look for.
 */
package cn.tornenia.view.latestmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.myview.AttentionActivity;
import cn.tornenia.view.myview.BuddyActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends list: my space's friend row opens BuddyActivity, which lists the special rows and the friends. */
@RunWith(RobolectricTestRunner.class)
public class BuddyActivityTest {

	/**
	 * Assigned in up. The null check in down covers a failure that happens before the assignment.
	 */
	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		ChatFixture.me("阿东", 1);
		peer = ChatFixture.peer("小兰", 0);
		ChatFixture.befriend(peer);
	}

	@After
	public void down() {
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	@Test
	public void friendRowOpensListOfFriends() throws Exception {
		// The "ME" tab extra opens the main screen on the page that holds rl_friend.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity_3_0.class).putExtra("tab", "ME");
		MainActivity_3_0 main = Robolectric.buildActivity(MainActivity_3_0.class, i).setup().get();
		TestSupport.idle();
		main.findViewById(R.id.rl_friend).performClick();
		Intent buddy = TestSupport.waitForStarted(BuddyActivity.class, 2000);
		assertNotNull(buddy);

		BuddyActivity a = Robolectric.buildActivity(BuddyActivity.class, buddy).setup().get();
		TestSupport.settle(500);
		ListView list = (ListView) a.findViewById(R.id.lv_buddy);
		// new friends, groups, attention, fans, the section line, the friend, the count
		assertEquals(7, list.getAdapter().getCount());
		// Both stay -1 unless found. friendPos > 0 shows that the friend exists and is not the
		// first row.
		int friendPos = -1, attentionPos = -1;
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			long id = ((FriendInfo) list.getAdapter().getItem(p)).getUserid();
			if (id == peer.uid) friendPos = p;
			if (id == -3) attentionPos = p;
		}
		assertTrue(friendPos > 0);

		View row = list.getAdapter().getView(friendPos, null, list);
		// The next started activity is taken from the shadow, which returns launches in order.
		// After this call, the attention click's intent is the next one read.
		list.performItemClick(row, friendPos, friendPos);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer.uid, chat.getLongExtra("buddyid", 0));

		list.performItemClick(list.getAdapter().getView(attentionPos, null, list), attentionPos, attentionPos);
		assertEquals(AttentionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The fans row opens the list of the users who follow me (10221). */
	@Test
	public void fansRowOpensMyFans() throws Exception {
		TestSupport.Client fan = TestSupport.client("粉丝", 0);
		// The fan follows me before BuddyActivity opens, so the fans list has exactly one entry to
		// show.
		assertEquals(0, fan.call(10222, new JSONObject().put("tuserid", SysInfo.getUserid()).put("type", 1)).getInt("doneCode"));
		BuddyActivity a = Robolectric.buildActivity(BuddyActivity.class).setup().get();
		ListView rows = (ListView) a.findViewById(R.id.lv_buddy);
		int fansPos = 0;
		while (((FriendInfo) rows.getAdapter().getItem(fansPos)).getUserid() != -4) fansPos++;
		rows.performItemClick(rows.getAdapter().getView(fansPos, null, rows), fansPos, fansPos);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(AttentionActivity.class.getName(), opened.getComponent().getClassName());

		// Built from the captured intent, so the screen opens in the mode the fans row asked for.
		AttentionActivity fans = Robolectric.buildActivity(AttentionActivity.class, opened).setup().get();
		final ListView list = (ListView) fans.findViewById(R.id.clv_attention_list);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter().getCount() == 1; }
		}));
		assertEquals(fan.uid, ((UserInfo) list.getAdapter().getItem(0)).getUserid());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("粉丝", ((android.widget.TextView) row.findViewById(R.id.buddy_friend_name_tv)).getText().toString());
	}

	@Test
	public void friendRequestShowsOnTheNewFriendsRow() throws Exception {
		TestSupport.Client asker = ChatFixture.peer("小青", 0);
		try {
			// The friend request must reach my client and be stored before the list opens, which
			// the poll below waits for.
			asker.call(10203, new JSONObject().put("tuserid", SysInfo.getUserid()).put("content", "加个好友"));
			final BuddyInventReqAdapter invites = new BuddyInventReqAdapter(RuntimeEnvironment.getApplication());
			assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
				public Boolean call() {
					// The table is opened and closed on every poll, so each check reads fresh data
					// and no handle stays open.
					invites.open();
					try { return invites.getTotalUnreads() > 0; } finally { invites.close(); }
				}
			}));
			BuddyActivity a = Robolectric.buildActivity(BuddyActivity.class).setup().get();
			TestSupport.settle(500);
			ListView list = (ListView) a.findViewById(R.id.lv_buddy);
			// Row 0 is the new-friends row (id 0). Its count badge must be visible once an unread
			// request exists.
			assertEquals(0, ((FriendInfo) list.getAdapter().getItem(0)).getUserid());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.buddy_friend_head_count).getVisibility());
		} finally {
			// Closed in finally, so the extra connection ends whether or not the assertions pass.
			asker.close();
		}
	}
}
