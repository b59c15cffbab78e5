/*
 * Sends private messages through PrivateChatHelper with no chat screen open and checks both ends:
 * the peer's socket receives the packet, and the stored row and session summary match it. A second
 * send after the app's socket handler is destroyed must end with status 5. ChatFixture.last
 * returns the newest stored row, so each send's row is read right after the send.
 */
package cn.tornenia.view.latestmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrivateChatHelper: a send from another screen reaches the peer and sits in the same conversation; a failed one ends as 5. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatHelperTest {

	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		ChatFixture.me("阿峰", 1);
		peer = ChatFixture.peer("小婷", 0);
	}

	@After
	public void down() {
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	@Test
	public void helperSendLandsInTheConversation() throws Exception {
		new PrivateChatHelper().sendPrivateMessage(0, "打个招呼", peer.uid, false);
		// The peer waits up to 5 seconds for a packet with id 10212 that carries the same content.
		JSONObject got = peer.waitPacket(10212, 5000);
		assertNotNull(got);
		assertEquals("打个招呼", got.getString("content"));
		// The row is read right after the send, then its status is polled until it reaches 4.
		final ChatEntity sent = ChatFixture.last(peer.uid);
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return ChatFixture.status(sent.getId()) == 4; }
		}));
		assertEquals("打个招呼", ChatFixture.session(peer.uid).getContent());

		// the chat with the peer shows it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("buddyid", peer.uid).putExtra("buddyname", peer.username);
		// A freshly built ChatActivity for the peer must list exactly this one row, matched by its
		// stored id.
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(sent.getId(), ((ChatEntity) list.getAdapter().getItem(0)).getId());

		// without a connection the helper's send ends as failed (5)
		SysInfo.getSocketHandler().destroy();
		new PrivateChatHelper().sendPrivateMessage(0, "还在吗", peer.uid, false);
		final ChatEntity failed = ChatFixture.last(peer.uid);
		assertEquals("还在吗", failed.getContent());
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return ChatFixture.status(failed.getId()) == 5; }
		}));
	}
}
