/*
 * Drives the main screen's messages tab against the server that TestSupport.startServer brings up,
 * with the app user logged in and one peer connected on its own socket. Each test builds
 * MainActivity_3_0, opens the tab through messageTab, and makes a session appear by a pushed
 * message, a chat-room post or a peer's action. It then removes that session through delete, which
 * long-presses a row and picks the first dialog item. Assertions read both the list adapter and
 * the rows stored through ChatFixture, so a deletion must clear the database as well as the view.
 */
package cn.tornenia.view.latestmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.ChatRoomMessageAdapter;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.component.BadgeView;
import cn.tornenia.view.homeview.ChatRoomActivity;
import cn.tornenia.view.homeview.HomeFindPartyTest;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Messages tab: a pushed message makes a row with its unread count and the tab badge; tap, head tap, long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	/**
	 * The second user, opened fresh in up; down closes it, and the null check covers an up that
	 * failed before it was assigned.
	 */
	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		// The order matters: the server comes first, then the room used by the category-6 test,
		// then the app user (ChatFixture.me also reports the app as in front), then the peer,
		// whose socket needs the server.
		TestSupport.startServer();
		HomeFindPartyTest.seedRoom();
		ChatFixture.me("阿杰", 1);
		peer = ChatFixture.peer("小雨", 0);
	}

	@After
	public void down() {
		// Closing the peer's socket and logging out keep the next test from inheriting this
		// connection or session.
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	@Test
	public void rowFollowsMessagesAndOpensDeletes() throws Exception {
		// setup() takes the activity through create, start and resume, so the tab views exist
		// before messageTab clicks one.
		final MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		final ListView list = messageTab(a);

		// The message arrives asynchronously over the socket, so the test polls for up to 5
		// seconds until the adapter holds exactly one row instead of asserting at once.
		ChatFixture.say(peer, "晚上好");
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter().getCount() == 1; }
		}));
		// getView with a null convertView inflates a fresh row, and its tag holds the
		// LatestMessageVO the adapter bound, which is how the target id is read.
		View row = list.getAdapter().getView(0, null, list);
		LatestMessageVO vo = (LatestMessageVO) row.getTag();
		assertEquals(peer.uid, vo.getTargetId());
		// One pushed message gives an unread count of "1" on the row and the same "1" on the tab
		// badge.
		assertEquals("1", ((TextView) row.findViewById(R.id.msg_item_unread)).getText().toString());
		assertEquals("晚上好", ((TextView) row.findViewById(R.id.msg_item_content)).getText().toString());
		// badge looks for the BadgeView among the siblings of ll_message, so a null here means no
		// badge was attached next to the tab.
		BadgeView badge = badge(a);
		assertNotNull(badge);
		assertEquals("1", badge.getText().toString());

		// a row opens the chat with that user
		list.performItemClick(row, 0, 0);
		// The chat is opened for a result, so the intent comes from the for-result queue, and its
		// buddyid extra must equal the peer's uid.
		Intent chat = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer.uid, chat.getLongExtra("buddyid", 0));

		// the head opens the user's space
		row.findViewById(R.id.msg_item_head).performClick();
		// The head tap's start is awaited for up to 2 seconds; the opened space must carry the
		// peer's uid as tuserid.
		Intent space = TestSupport.waitForStarted(OtherSpaceActivity.class, 2000);
		assertNotNull(space);
		assertEquals(peer.uid, space.getLongExtra("tuserid", 0));

		// a long press deletes the session and its messages
		delete(list, row);
		// After delete, the summary row and the private messages are both gone from storage, not
		// only from the list.
		assertNull(ChatFixture.session(peer.uid));
		assertTrue(ChatFixture.messages(peer.uid).isEmpty());
	}

	@Test
	public void deletedRoomAndFiveSpotSessionsStayGone() throws Exception {
		// Covers categories 6 and 7 in turn, and each must leave the list empty after its
		// long-press delete.
		MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		ListView list = messageTab(a);

		// category 6: the app user writes in the chat room, then comes back to the tab
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("roomid", HomeFindPartyTest.ROOM)
				.putExtra("roomname", "吃货").putExtra("logo", "").putExtra("tagid", 4);
		// The room screen gets its room id, name, an empty logo and tag 4 from the intent built
		// above, and settle(1500) lets it load before text is typed.
		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, i).setup().get();
		TestSupport.settle(1500);
		((EditText) room.findViewById(R.id.et_content)).setText("开饭了");
		// Clicking btn_add_menu with text in et_content posts the message that creates the
		// category-6 row; finishing the room and going home and back makes the tab reload.
		room.findViewById(R.id.btn_add_menu).performClick();
		room.finish();
		a.findViewById(R.id.ll_home).performClick();
		messageTab(a);
		// Deleting the category-6 row must also empty that room's stored messages, and a cutoff of
		// Long.MAX_VALUE asks for up to 20 of every message stored.
		deleteTheOnlyRow(list, 6);
		ChatRoomMessageAdapter roomDb = new ChatRoomMessageAdapter(a);
		roomDb.open();
		assertTrue(roomDb.queryMessageBefore(HomeFindPartyTest.ROOM, Long.MAX_VALUE, 20).isEmpty());
		roomDb.close();

		// category 7: she takes up the app user's five-spot post; the list reloads without the room
		JSONObject post = new JSONObject().put("type", 1).put("citycode", "010").put("_uid", SysInfo.getUserid()).put("_tkn", SysInfo.getToken());
		// The app user's post goes over HTTP with _cmdid 10910 and the user's id and token, then
		// the peer's 10913 call on its socket produces the category-7 session.
		TestSupport.http("POST", "/web/service/excute", Collections.singletonMap("_cmdid", "10910"), post.toString(), null);
		peer.call(10913, new JSONObject().put("tuserid", SysInfo.getUserid()));
		deleteTheOnlyRow(list, 7);
		// Going home and back reloads the list, and zero rows shows that neither deleted session
		// returned.
		a.findViewById(R.id.ll_home).performClick();
		assertEquals(0, messageTab(a).getAdapter().getCount());
	}

	/** Waits for the list to hold one row, of category, and deletes it by long press. */
	private static void deleteTheOnlyRow(final ListView list, int category) {
		// Requiring exactly one row means the category check at index 0 cannot read some other
		// session.
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter().getCount() == 1; }
		}));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(category, ((LatestMessageVO) row.getTag()).getCategory());
		delete(list, row);
	}

	/** Long-presses row and picks delete; the list is left empty. */
	private static void delete(ListView list, View row) {
		// The long-click listener is called directly instead of through a touch, and position 0
		// with id 0 matches the single row.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		// Item 0 of the newest alert dialog is the delete choice; idle then runs the queued work
		// so the adapter count shows the deletion.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Opens the messages tab; its list. */
	private static ListView messageTab(MainActivity_3_0 a) {
		// Clicking ll_message switches tabs, and idling the looper lets the fragment's list attach
		// before msg_list is looked up.
		a.findViewById(R.id.ll_message).performClick();
		TestSupport.idle();
		return (ListView) a.findViewById(R.id.msg_list);
	}

	/**
	 * Scans the children of ll_message's parent and returns the first BadgeView, or null when none
	 * is there.
	 */
	private static BadgeView badge(MainActivity_3_0 a) {
		ViewGroup holder = (ViewGroup) a.findViewById(R.id.ll_message).getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView) return (BadgeView) holder.getChildAt(i);
		}
		return null;
	}
}
