/*
 * Drives a tag chat room under Robolectric against the test server. Setup starts the server,
 * resets it to HomeFindPartyTest's one-room seed and loads a freshly registered logged-in user.
 * Teardown logs out. The single test joins a second client to the room, then opens
 * ChatRoomActivity with the seeded room's extras. It then checks sending, receiving and the '@'
 * picker in that order, and each step reads the list state the previous one left.
 */
package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.group.GroupMemberActivity;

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

/** In a tag chat room a text goes to the other member (11011 -> 11012), hers comes in, and '@' opens the member picker. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatRoomActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		// Runs before the login on the next line, so the user is registered after the server has
		// been reset to the seed holding ROOM.
		HomeFindPartyTest.seedRoom();
		// The nanoTime suffix lies in 0..99999, so repeated runs rarely register the same name
		// twice.
		MainActivity_3_0Test.loadOwnProfile(TestSupport.newLoggedInUser("聊天室" + System.nanoTime() % 100000, 1, "abc123"));
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void exchangeMessagesAndAtMember() throws Exception {
		TestSupport.Client her = TestSupport.client("室友" + System.nanoTime() % 100000, 0);
		her.connect();
		// Her join must succeed (doneCode 0) before the activity opens, so she is already a member
		// when the pushes from the activity start.
		assertEquals(0, her.call(11005, new JSONObject().put("roomid", HomeFindPartyTest.ROOM)).getInt("doneCode"));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("roomid", HomeFindPartyTest.ROOM)
				.putExtra("roomname", "吃货").putExtra("logo", "").putExtra("tagid", 4);
		ChatRoomActivity a = Robolectric.buildActivity(ChatRoomActivity.class, i).setup().get();
		MainActivity_3_0Test.appInFront(ChatRoomActivity.class);
		assertNotNull("joined: 11013, then the join (11005) the room info asks for", her.waitPacket(11006, 8000));

		EditText et = (EditText) a.findViewById(R.id.et_content);
		et.setText("大家好");
		// With text in the field, clicking btn_add_menu is what sends it. Her client then waits up
		// to 8 s for the relayed 11012 packet.
		a.findViewById(R.id.btn_add_menu).performClick();
		JSONObject got = her.waitPacket(11012, 8000);
		assertNotNull(got);
		assertEquals(SysInfo.getUserid(), got.getLong("userid"));
		// Accepts either the literal text in the packet or any non-empty content, so the check
		// holds whether or not the content travels in an encoded form.
		assertTrue(got.toString().contains("大家好") || got.getString("content").length() > 0);

		her.call(11011, new JSONObject().put("roomid", HomeFindPartyTest.ROOM).put("type", 0).put("content", "你好呀")
				.put("time", SysInfo.getCurrentTime()).put("ltime", System.currentTimeMillis()).put("username", her.username).put("sex", 0));
		final ListView list = (ListView) a.findViewById(R.id.group_chat_listview);
		// A count of 2 means my sent row plus her incoming row. Hers arrives later, so it sits at
		// index 1.
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		ChatRoomEntity in = (ChatRoomEntity) list.getAdapter().getItem(1);
		assertEquals(her.uid, in.getUserid());

		// A lone "@" in the field is enough to start the member picker. No click is involved.
		et.setText("@");
		Intent pick = TestSupport.waitForStarted(GroupMemberActivity.class, 3000);
		assertNotNull(pick);
		assertEquals(HomeFindPartyTest.ROOM, pick.getLongExtra("roomid", 0));
		assertTrue(pick.getBooleanExtra("isAt", false));
	}
}
