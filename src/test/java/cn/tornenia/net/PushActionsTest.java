/*
 * A second user's client makes three calls through the server that TestSupport starts, each aimed
 * at the logged-in user, and the test then polls the local stores until the resulting pushes have
 * been written. The poll waits for an activity_invite row and a new-fans count of 1 together;
 * after that the buddy-request unread count and the category-3 entry in the latest-messages list
 * are checked directly. down logs out after each test so the session does not carry over.
 */
package cn.tornenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.tornenia.NightSeApplication;
import cn.tornenia.TestSupport;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.ActivityInviteAdapter;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.entity.activity.ActivityInvite;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A friend invite (10204), a party invite (10612) and a new fan (10223) pushed by the stand-in reach the app's stores. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushActionsTest {

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void invitesAndAttentionAreStored() throws Exception {
		TestSupport.startServer();
		final long me = TestSupport.newLoggedInUser("小明", 1, "abc123");
		TestSupport.Client other = TestSupport.client("小红", 0);

		// Each call must return doneCode 0 before anything is awaited, so a rejected call fails
		// here rather than as a timeout below.
		assertEquals(0, other.call(10203, new JSONObject().put("tuserid", me).put("content", "hi")).getInt("doneCode"));
		assertEquals(0, other.call(10611, new JSONObject().put("tuserid", me).put("activityid", 7).put("activityname", "夜跑")
				.put("theme", "跑步").put("starttime", 1900000000L).put("username", "小红").put("sex", 0)).getInt("doneCode"));
		assertEquals(0, other.call(10222, new JSONObject().put("tuserid", me).put("type", 1)).getInt("doneCode"));

		final ActivityInviteAdapter invites = new ActivityInviteAdapter(NightSeApplication.getAppContext());
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is opened and closed within each poll, so no connection stays open
				// between polls or into the reads that follow.
				invites.open();
				boolean got = !invites.query("select * from activity_invite", null, ActivityInvite.class).isEmpty();
				invites.close();
				return got && newFans() == 1;
			}
		}));
		invites.open();
		List<ActivityInvite> list = invites.query("select * from activity_invite", null, ActivityInvite.class);
		invites.close();
		assertEquals(1, list.size());
		assertEquals(7, list.get(0).getActivityid());
		// The invite's userid is the sender's uid, not that of the logged-in user.
		assertEquals(other.uid, list.get(0).getUserid());

		// the friend invite is an unread row of the new-friends store
		BuddyInventReqAdapter buddies = new BuddyInventReqAdapter(NightSeApplication.getAppContext());
		buddies.open();
		assertEquals(1, buddies.getTotalUnreads());
		buddies.close();

		// the party invite has its entry (category 3) in the message list
		LatestMessageAdapter latest = new LatestMessageAdapter(NightSeApplication.getAppContext());
		latest.open();
		boolean entry = false;
		for (LatestMessageVO vo : latest.queryLatestMessages()) entry |= vo.getCategory() == 3;
		latest.close();
		assertTrue(entry);
	}

	private static int newFans() {
		// The new-fans count is stored per user: the preference key is the constant with the
		// current user id appended, and 0 is returned when it was never set.
		return SharedPreferencesUtility.getInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
	}
}
