/*
 * Drives a paid red packet through a private chat and the peer's grab, then checks the sender's
 * open screen. The order is made through RedPacketRequest and settled on the test server. Its
 * packetid is fed to ChatActivity as if the send screen had returned it, so the payment screens
 * are never opened. Once the peer has the type 8 message, the peer grabs it with call 10904. The
 * test then polls the chat list until its newest row is a type 106 notice.
 */
package cn.tornenia.view.common.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.latestmessage.ChatFixture;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** When the peer grabs the app user's packet, the push (10905) shows in the sender's open chat. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketGrabbedTest {

	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		ChatFixture.me("包主", 1);
		peer = ChatFixture.peer("手快", 0);
		ChatFixture.befriend(peer);
	}

	@After
	public void down() {
		// The peer is closed only if setup got far enough to create it; logout runs either way.
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	@Test
	public void grabShowsInSendersChat() throws Exception {
		// the app user's packet: an online order (10901) that the test marks paid
		final JSONObject[] order = { null };
		// The one-element array lets this anonymous Handler hand the 10901 reply back to the test,
		// since a captured local must stay final.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10901) order[0] = (JSONObject) msg.obj;
			}
		};
		((RedPacketRequest) ApplicationContext.getBean("redPacketRequest")).prepareRedPacket(2.0, 1, "拿去", 0, 2, h);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return order[0] != null; }
		}));
		// setPaid on the test server settles the order without any payment screen, and it must
		// answer true before the packet is used.
		assertTrue((Boolean) TestSupport.server("setPaid", order[0].getLong("orderid")));
		long packetid = order[0].getLong("packetid");

		// sent in the chat as the send screen's result (type 8)
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("buddyid", peer.uid).putExtra("buddyname", peer.username);
		ChatActivity chat = RedPacketFixture.launch(ChatActivity.class, i);
		((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 2, 2);
		// Tool grid item 2 must start RedPacketSendActivity for a result; that request is answered
		// below without running the screen.
		ShadowActivity.IntentForResult req = RedPacketFixture.started(chat, RedPacketSendActivity.class);
		// The result uses the "packetid|1|message" shape that the send screen returns: packetid 42
		// would give "42|1|" followed by the greeting.
		shadowOf(chat).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("redpacket", packetid + "|1|拿去"));
		assertNotNull(peer.waitPacket(10212, 8000));

		// the peer grabs it; the sender's chat gets the 106 notice
		assertEquals(0, peer.call(10904, new JSONObject().put("packetid", packetid).put("username", peer.username)).getInt("doneCode"));
		final ListView list = (ListView) chat.findViewById(R.id.listview);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				int n = list.getAdapter().getCount();
				// Only the newest row is checked, and an empty list keeps waiting instead of
				// reading position -1.
				return n > 0 && ((ChatEntity) list.getAdapter().getItem(n - 1)).getContentType() == 106;
			}
		}));
		ChatEntity notice = (ChatEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		// The notice begins with the grabber's uid and then the packetid, e.g. "7|42|…" for uid 7
		// and packet 42; the full content serves as the failure message.
		assertTrue(notice.getContent(), notice.getContent().startsWith(peer.uid + "|" + packetid + "|"));
		// The latest stored chat entry for the peer must name the peer as its target.
		assertEquals(peer.uid, ChatFixture.last(peer.uid).getTargetUserId());
	}
}
