/*
 * Exercises group chat between the seeded owner and a second client in the open group, and a share
 * sent while no socket exists. In the first test the app sends a message. The other member must
 * receive it as 10517, and the app's last list row must reach status 4. The other member then
 * sends 10516, and the app must show it as a second row from a different user. The second test
 * destroys the socket handler, shares into the first of the owner's groups, and expects the newest
 * stored message of that group to have status 5.
 */
package cn.tornenia.view.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.group.GroupChatEntity;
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
import org.robolectric.annotation.Config;

/** Two members chat in a group through the stand-in (10516 out, 10517 in). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupChatTest {

	private TestSupport.Client other;

	@Before
	public void up() throws Exception {
		// Seeds and resets the server, so each test starts with the owner as the only member of
		// both groups.
		SocialSeed.start();
	}

	@After
	public void down() {
		if (other != null) other.close();
		TestSupport.logout();
	}

	@Test
	public void ownerAndMemberChatInTheGroup() throws Exception {
		SocialSeed.loginOwner();
		other = TestSupport.client("小红", 0);
		other.connect();
		// The other member joins the open group, which the seed marks as needing no approval, and
		// must get doneCode 0.
		assertEquals(0, other.call(10505, new JSONObject().put("groupid", SocialSeed.OPEN_GROUP)).optInt("doneCode", -1));

		Intent intent = new Intent().putExtra("groupid", SocialSeed.OPEN_GROUP).putExtra("groupname", "周末球友");
		final GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().resume().get();
		// Puts the chat at the top of the task list, which UIHelper.isTopActivity reads.
		SocialSeed.inFront(chat);
		final ListView list = (ListView) chat.findViewById(R.id.group_chat_listview);

		// the app sends: the other member gets it, and the row turns sent (4)
		((EditText) chat.findViewById(R.id.et_content)).setText("大家好");
		// Clicking btn_add_menu sends the text typed just above.
		chat.findViewById(R.id.btn_add_menu).performClick();
		JSONObject got = other.waitPacket(10517, 5000);
		assertNotNull(got);
		// Content arrives unicode-escaped, so it is decoded before comparing.
		assertEquals("大家好", UserHelper.unicode2UTF(got.getString("content")));
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			// The last row is the message just sent.
			public Boolean call() { return ((GroupChatEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getStatus() == 4; }
		}));

		// the other member sends: it shows up in the open chat
		long now = System.currentTimeMillis();
		other.send(10516, new JSONObject().put("groupid", SocialSeed.OPEN_GROUP).put("type", 0)
				.put("content", UserHelper.UTF2Unicode("你好呀")).put("username", UserHelper.UTF2Unicode("小红"))
				.put("sex", 0).put("time", now / 1000).put("ltime", now).put("seq", now / 1000));
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				int n = list.getAdapter().getCount();
				GroupChatEntity last = (GroupChatEntity) list.getAdapter().getItem(n - 1);
				// n == 2 shows the incoming message was appended after the sent one. The userid
				// check tells it apart from the app's own row.
				return n == 2 && "你好呀".equals(last.getContent()) && last.getUserid() != SysInfo.getUserid();
			}
		}));
	}

	@Test
	public void aShareToAGroupWithoutAConnectionIsMarkedFailed() throws Exception {
		SocialSeed.loginOwner();
		// Destroys the socket handler so the share has no connection to go out on.
		SysInfo.getSocketHandler().destroy();
		ShareInfo share = new ShareInfo();
		share.setType(8);
		share.setInfoid(7);
		share.setContent("看这条动态");
		// With the shareInfo extra, tapping a group shares into it, as the stored message read
		// below shows.
		GroupMineActivity mine = Robolectric.buildActivity(GroupMineActivity.class,
				new Intent().putExtra("shareInfo", share)).setup().get();
		ListView groups = (ListView) mine.findViewById(R.id.group_mine_list);
		// populateItems lays out the rows so performItemClick has a child view to act on.
		shadowOf(groups).populateItems();
		// The group id is taken before the click, from the first row of the owner's groups.
		long groupid = ((UserGroup) groups.getAdapter().getItem(0)).getGroupid();
		shadowOf(groups).performItemClick(0);
		TestSupport.idle();
		GroupMessageAdapter db = new GroupMessageAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// Reads the newest message of that group (older than Long.MAX_VALUE, limit 1). get(0)
		// throws if nothing was stored.
		GroupChatEntity sent = db.queryMessageBefore(groupid, Long.MAX_VALUE, 1).get(0);
		db.close();
		// Status 5 marks the failed share, against 4 for the sent row in the test above.
		assertEquals(5, sent.getStatus());
	}
}
