/*
 * Drives ClubGroupChatActivity against a server seeded by SocialSeed. One test sends a message and
 * checks three places: the list row, the row stored in the club chat database and the
 * latest-message session. The other test has a second member join and post, then checks the list
 * row and the message tab of MainActivity_3_0. Each test creates its own user and logs out
 * afterwards, and the two tests use different club ids.
 */
package cn.tornenia.view.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.group.SocialSeed;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The club group chat sends through ClubRequest.sendMessageInClub (10410) and keeps the row and the session; another member's message arrives (10411). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClubChatTest {

	@Before
	public void up() throws Exception {
		SocialSeed.start();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void sendInClubChat() throws Exception {
		SocialSeed.newUser("小明", 1);
		Intent intent = new Intent().putExtra("clubid", 5100001L).putExtra("clubname", "夜色吧").putExtra("unreadCount", 0);
		final ClubGroupChatActivity chat = Robolectric.buildActivity(ClubGroupChatActivity.class, intent).setup().resume().get();
		final ListView list = (ListView) chat.findViewById(R.id.group_chat_listview);

		((EditText) chat.findViewById(R.id.et_content)).setText("晚上好");
		// The wait needs exactly one list item whose status has reached 4, the same value the
		// stored row is checked for below.
		chat.findViewById(R.id.btn_add_menu).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && ((ChatEntity) list.getAdapter().getItem(0)).getStatus() == 4;
			}
		}));

		// A separate ClubChatAdapter is opened and closed around the query; Long.MAX_VALUE as the
		// bound with a limit of 10 takes in every message of the club up to ten, so a size of 1
		// means the send was stored once.
		ClubChatAdapter db = new ClubChatAdapter(chat);
		db.open();
		List<ChatEntity> stored = db.queryMessageBefore(5100001L, Long.MAX_VALUE, 10);
		db.close();
		assertEquals(1, stored.size());
		assertEquals("晚上好", stored.get(0).getContent());
		assertEquals(4, stored.get(0).getStatus());

		LatestMessageAdapter lm = new LatestMessageAdapter(chat);
		lm.open();
		LatestMessageVO session = null;
		// When several sessions have category 1, the loop keeps the last one; the abstract id
		// check then ties it to this club.
		for (LatestMessageVO vo : lm.queryLatestMessages()) if (vo.getCategory() == 1) session = vo;
		lm.close();
		assertNotNull(session);
		assertEquals(5100001L, session.getAbstractid());
	}

	@Test
	public void anotherMembersMessageArrives() throws Exception {
		SocialSeed.newUser("小明", 1);
		TestSupport.Client her = TestSupport.client("小红", 0);
		// She connects and joins club 5100002 with status 1 before the chat screen opens.
		her.connect();
		her.send(10409, new JSONObject().put("clubid", 5100002L).put("status", 1));
		Intent intent = new Intent().putExtra("clubid", 5100002L).putExtra("clubname", "夜色吧").putExtra("unreadCount", 0);
		final ClubGroupChatActivity chat = Robolectric.buildActivity(ClubGroupChatActivity.class, intent).setup().resume().get();
		final ListView list = (ListView) chat.findViewById(R.id.group_chat_listview);
		// the chat screen joined the club's chat (10409); her message (10410) comes back to it as 10411
		assertNotNull(her.waitPacket(10409, 5000));
		// The settle after her join packet is seen gives the app's own join time to finish before
		// she posts.
		TestSupport.settle(500);
		// One clock reading feeds both fields: time in seconds, ltime in milliseconds, e.g. now
		// 1700000123456 gives time 1700000123 and ltime 1700000123456.
		long now = System.currentTimeMillis();
		her.send(10410, new JSONObject().put("clubid", 5100002L).put("username", "小红").put("sex", 0).put("content", "有人吗")
				.put("type", 0).put("time", now / 1000).put("ltime", now));
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter().getCount() == 1; }
		}));
		ChatEntity got = (ChatEntity) list.getAdapter().getItem(0);
		assertEquals("有人吗", got.getContent());
		// The received row's target user is the sender, so it must equal her uid.
		assertEquals(her.uid, got.getTargetUserId());
		her.close();

		// the message tab's row names the club
		MainActivity_3_0 main = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		main.findViewById(R.id.ll_message).performClick();
		TestSupport.idle();
		ListView rows = (ListView) main.findViewById(R.id.msg_list);
		// The main screen is opened only after the chat closed its part; exactly one row is
		// expected, the club session. getView with a null convertView builds the row so its title
		// and content texts can be read.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("夜色吧", ((TextView) row.findViewById(R.id.msg_item_title)).getText().toString());
		assertEquals("有人吗", ((TextView) row.findViewById(R.id.msg_item_content)).getText().toString());
	}
}
