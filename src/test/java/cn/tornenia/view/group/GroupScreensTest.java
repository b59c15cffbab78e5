/*
 * Runs the owner's side of a join request, then two group screens. A second client asks to join
 * the checked group, and the app must keep the request for GroupMasterHelperActivity. Accepting it
 * there must send the client a 10508 packet with type 1 and set the stored request's status to 2.
 * The owner's groups list must then show both seeded groups, and tapping a row must start
 * GroupChatActivity with that group's id. Finally, the checked group's member list must have two
 * members, one of them the approved client.
 */
package cn.tornenia.view.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The owner's group helper approves a join request (10506 in, 10507 out); my groups and the member list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupScreensTest {

	private TestSupport.Client other;

	@Before
	public void up() throws Exception {
		SocialSeed.start();
	}

	@After
	public void down() {
		if (other != null) other.close();
		TestSupport.logout();
	}

	@Test
	public void ownerApprovesARequestAndSeesGroupsAndMembers() throws Exception {
		SocialSeed.loginOwner();
		other = TestSupport.client("小红", 0);
		other.connect();
		// The request targets the checked group, whose seeded admittance needs the owner's
		// approval.
		other.call(10505, new JSONObject().put("groupid", SocialSeed.CHECKED_GROUP).put("groupname", "审核群")
				.put("content", "想加入"));
		// the request reaches the app and is kept for the group helper
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			// loadInvents reads the stored requests. Exactly one means this request arrived and no
			// other is stored.
			public Boolean call() { return GroupMasterHelperActivity.loadInvents().size() == 1; }
		}));

		GroupMasterHelperActivity helper = Robolectric.buildActivity(GroupMasterHelperActivity.class).setup().get();
		ListView requests = (ListView) helper.findViewById(R.id.group_masterhelper_list);
		shadowOf(requests).populateItems();
		// Clicks accept in the first request row, which populateItems has just laid out.
		requests.getChildAt(0).findViewById(R.id.masterhelper_item_handle_receive).performClick();
		JSONObject verdict = other.waitPacket(10508, 5000);
		assertNotNull(verdict);
		assertEquals(1, verdict.getInt("type"));
		assertTrue(TestSupport.waitUntil(3000, new Callable<Boolean>() {
			// After the click, the stored request's status must become 2.
			public Boolean call() { return GroupMasterHelperActivity.loadInvents().get(0).getStatus() == 2; }
		}));

		// my groups: both seeded groups; a tap opens the group chat
		GroupMineActivity mine = Robolectric.buildActivity(GroupMineActivity.class).setup().get();
		ListView groups = (ListView) mine.findViewById(R.id.group_mine_list);
		// Expects two rows, because the seed makes the owner a member of both groups.
		assertEquals(2, groups.getAdapter().getCount());
		shadowOf(groups).populateItems();
		// The row is read before the click so the started intent can be compared with it.
		UserGroup first = (UserGroup) groups.getAdapter().getItem(0);
		shadowOf(groups).performItemClick(0);
		Intent chat = TestSupport.waitForStarted(GroupChatActivity.class, 2000);
		assertNotNull(chat);
		// groupid is read as a long extra, with 0 as the default when it is missing.
		assertEquals(first.getGroupid(), chat.getLongExtra("groupid", 0));

		// the checked group's members (10513): the owner and the approved user
		Intent members = new Intent().putExtra("groupid", SocialSeed.CHECKED_GROUP);
		GroupMemberActivity memberScreen = Robolectric.buildActivity(GroupMemberActivity.class, members).setup().get();
		final ListView memberList = (ListView) memberScreen.findViewById(R.id.group_member_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return memberList.getAdapter().getCount() == 2; }
		}));
		boolean found = false;
		// The wait above proves there are two rows. found turns true if either row belongs to the
		// approved client's uid.
		for (int i = 0; i < 2; i++) found |= ((GroupMember) memberList.getAdapter().getItem(i)).getUserInfo().getUserid() == other.uid;
		assertTrue(found);
	}
}
