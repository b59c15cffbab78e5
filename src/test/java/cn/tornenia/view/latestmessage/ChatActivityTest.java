package cn.tornenia.view.latestmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.qiuou.R;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.Date;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Private chat: two users through the stand-in, both ways; a failed send is marked 5 and resent; the non-friend gate. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		ChatFixture.me("阿明", 1);
		peer = ChatFixture.peer("小红", 0);
		ChatFixture.befriend(peer);
	}

	@After
	public void down() {
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	private ActivityController<ChatActivity> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("buddyid", peer.uid).putExtra("buddyname", peer.username);
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, i).setup();
		TestSupport.idle();
		return c;
	}

	private static void type(ChatActivity a, String text) {
		((EditText) a.findViewById(R.id.et_content)).setText(text);
		a.findViewById(R.id.btn_add_menu).performClick();
	}

	private static int rows(ChatActivity a) {
		return ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
	}

	/** The typing state (10215) sent while typing gets its reply handled by an action bean. */
	@Test
	public void typingStateReplyHasItsAction() throws Exception {
		ChatActivity a = open().get();
		((EditText) a.findViewById(R.id.et_content)).setText("在");
		assertTrue(TestSupport.dispatched(10215, 5000));
	}

	@Test
	public void messagesGoBothWays() throws Exception {
		ActivityController<ChatActivity> c = open();
		final ChatActivity a = c.get();

		// send: the peer gets the push, the row ends as sent (4), the message list has the session
		type(a, "你好");
		JSONObject got = peer.waitPacket(10212, 5000);
		assertNotNull(got);
		assertEquals("你好", UserHelper.unicode2UTF(got.getString("content")));
		final long sentId = ChatFixture.last(peer.uid).getId();
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return ChatFixture.status(sentId) == 4; }
		}));
		assertNotNull(ChatFixture.session(peer.uid));

		// receive while the chat is open: the row is appended, nothing unread
		ChatFixture.say(peer, "在吗");
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return rows(a) == 2; }
		}));
		ChatEntity in = ChatFixture.last(peer.uid);
		assertEquals("在吗", in.getContent());
		assertTrue(in.isComeMsg());
		assertEquals(0, ChatFixture.session(peer.uid).getUnread());

		// receive after leaving the chat: unread count and a notification
		c.pause().stop().destroy();
		ChatFixture.say(peer, "人呢");
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return ChatFixture.session(peer.uid).getUnread() == 1; }
		}));
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return !shadowOf(nm).getAllNotifications().isEmpty(); }
		}));

		// opening the chat again shows all three and clears the unread count (its first page ends
		// at the current whole second)
		TestSupport.sleep(1100);
		ChatActivity again = open().get();
		assertEquals(3, rows(again));
		assertEquals(0, ChatFixture.session(peer.uid).getUnread());
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception {
		ChatActivity a = open().get();
		assertEquals("", ((EditText) a.findViewById(R.id.et_content)).getText().toString());
		a.findViewById(R.id.btn_add_menu).performClick();
		assertNull(peer.waitPacket(10212, 1500));
		assertEquals(0, rows(a));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void listShowsOnTheScreen() throws Exception {
		ChatActivity a = open().get();
		Rect r = new Rect();
		assertTrue(a.findViewById(R.id.listview).getGlobalVisibleRect(r));
		assertTrue(r.height() > 100);
	}

	@Test
	public void voiceRowsDraw() throws Exception {
		UserMessageAdapter db = new UserMessageAdapter(null);
		db.open();
		for (boolean received : new boolean[] { true, false }) {
			ChatEntity e = new ChatEntity();
			e.setTargetUserId(peer.uid);
			e.setComeMsg(received);
			e.setContentType(1);
			e.setContent("voice" + received + "|3");
			e.setChatTime(new Date(System.currentTimeMillis() - 5000));
			db.createMessage(e);
		}
		db.close();
		ChatActivity a = open().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(2, rows(a));
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			row.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), 0);
			row.layout(0, 0, 360, row.getMeasuredHeight());
			row.draw(new Canvas(Bitmap.createBitmap(360, row.getMeasuredHeight() + 1, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void failedSendIsMarkedAndResent() throws Exception {
		ChatActivity a = open().get();

		// the connection is lost: the send fails and the row is marked 5
		SysInfo.getSocketHandler().destroy();
		type(a, "断线了");
		final ChatEntity failed = ChatFixture.last(peer.uid);
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return ChatFixture.status(failed.getId()) == 5; }
		}));

		// back online, "resend" from the row's context menu delivers it and marks it 4
		assertEquals(0, TestSupport.connect());
		View bubble = bubbleOf(a, failed.getId());
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		bubble.createContextMenu(menu);
		MenuItem resend = menu.findItem(2);
		assertNotNull(resend);
		a.onContextItemSelected(resend);
		JSONObject got = peer.waitPacket(10212, 5000);
		assertNotNull(got);
		assertEquals("断线了", UserHelper.unicode2UTF(got.getString("content")));
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return ChatFixture.status(failed.getId()) == 4; }
		}));
	}

	@Test
	public void nonFriendMeetsTheGateAndCanAskForChatFive() throws Exception {
		TestSupport.Client stranger = ChatFixture.peer("路人", 0);
		try {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
					.putExtra("buddyid", stranger.uid).putExtra("buddyname", stranger.username);
			ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
			TestSupport.settle(500);
			// not a friend, not VIP, no chat count left: the VIP dialog instead of a send
			type(a, "交个朋友");
			AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(vip);
			assertTrue(vip.isShowing());
			assertEquals(0, rows(a));
			// its chat-five button asks for the peer's status (10226) and sends the request (type 10)
			vip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			JSONObject got = stranger.waitPacket(10212, 5000);
			assertNotNull(got);
			assertEquals(10, got.getInt("type"));
			assertTrue(got.getString("content").startsWith("1|"));
		} finally {
			stranger.close();
		}
	}

	/** The bubble view ChatAdapter draws for row id (the view tagged with its entity). */
	private static View bubbleOf(ChatActivity a, long id) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatEntity e = (ChatEntity) list.getAdapter().getItem(i);
			if (e.getId() == id) {
				View row = list.getAdapter().getView(i, null, list);
				View v = tagged(row, e);
				if (v != null) return v;
			}
		}
		throw new AssertionError("no bubble for " + id);
	}

	private static View tagged(View v, Object tag) {
		if (v.getTag() == tag && v instanceof TextView) return v; // a text bubble (the head is an ImageView)
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = tagged(g.getChildAt(i), tag);
				if (f != null) return f;
			}
		}
		return null;
	}
}
