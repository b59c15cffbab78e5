/*
 * Sends a group red packet from GroupChatActivity through RedPacketSendGroupActivity and checks
 * that a member receives it and grabs a share. The owner's chat starts the send screen for a
 * result, and the test fills in its fields. The first attempt is refused for too small an amount;
 * the test then sets a pay password and pays through RedPacketFixture's screens. The send screen's
 * result goes back to the chat, which delivers a type 8 message to the member. The member's grab
 * must leave a type 106 row at the end of the owner's list. The member joins the group through
 * call 10505 before anything is sent.
 */
package cn.tornenia.view.common.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.SocialSeed;

import com.pay.sdk.PayFactory;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A group red packet (RedPacketSendGroupActivity, type 2 with a count) sent in a group chat, grabbed by a member. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketGroupTest {

	private TestSupport.Client member;

	@Before
	public void up() throws Exception {
		SocialSeed.start();
		SocialSeed.loginOwner();
		member = TestSupport.client("群友", 0);
		member.connect();
		// With -1 as the default for optInt, a reply that lacks doneCode fails this check instead
		// of passing as 0.
		assertEquals(0, member.call(10505, new JSONObject().put("groupid", SocialSeed.OPEN_GROUP)).optInt("doneCode", -1));
	}

	@After
	public void down() {
		// setPaidForTest is a static switch, so it is cleared here to keep later tests from
		// starting in paid mode.
		PayFactory.setPaidForTest(false);
		if (member != null) member.close();
		TestSupport.logout();
	}

	@Test
	public void groupPacketReachesMembers() throws Exception {
		Intent i = new Intent().putExtra("groupid", SocialSeed.OPEN_GROUP).putExtra("groupname", "周末球友");
		GroupChatActivity chat = RedPacketFixture.launch(GroupChatActivity.class, i);
		((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 0, 0);
		// In the group chat the red packet tool is grid item 0, where the private chat uses item
		// 2; both use request code 1033.
		ShadowActivity.IntentForResult sendReq = RedPacketFixture.started(chat, RedPacketSendGroupActivity.class);
		assertEquals(1033, sendReq.requestCode);
		assertEquals("周末球友", sendReq.intent.getStringExtra("groupname"));

		RedPacketSendGroupActivity send = RedPacketFixture.launch(RedPacketSendGroupActivity.class, sendReq.intent);
		View button = send.findViewById(R.id.redpacket_send_btn);
		((EditText) send.findViewById(R.id.redpacket_send_amount_et)).setText("0.02");
		((EditText) send.findViewById(R.id.redpacket_send_num_et)).setText("3");
		((EditText) send.findViewById(R.id.redpacket_send_message_et)).setText("抢吧");
		button.performClick();
		// 0.02 for 3 packets is under 0.01 each
		assertEquals(View.VISIBLE, send.findViewById(R.id.redpacket_send_errortip).getVisibility());
		// 0.02 over 3 packets is about 0.0067 each, below 0.01, so the error tip shows and no
		// screen is started.
		assertTrue(shadowOf(send).getNextStartedActivityForResult() == null);

		((EditText) send.findViewById(R.id.redpacket_send_amount_et)).setText("9");
		button.performClick();
		// The first tap with 9 finds no pay password, so the dialog is confirmed and a password is
		// set before the second tap.
		RedPacketFixture.confirm(null);
		RedPacketFixture.setPayPassword(send);
		button.performClick();
		ShadowActivity.IntentForResult pwdReq = RedPacketFixture.started(send, RedPacketPwdActivity.class);
		assertEquals(2, pwdReq.intent.getIntExtra("type", -1));
		assertEquals(3, pwdReq.intent.getIntExtra("num", -1));

		RedPacketFixture.payThroughScreens(send, pwdReq);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		String content = shadowOf(send).getResultIntent().getStringExtra("redpacket");
		// The result content has the same "packetid|1|message" shape as a private packet.
		assertTrue(content, content.matches("\\d+\\|1\\|抢吧"));
		RedPacketFixture.answer(chat, sendReq, send);

		// the member gets the type-8 message, grabs a third, and the owner's chat shows it
		JSONObject got = member.waitPacket(10517, 8000);
		assertNotNull(got);
		assertEquals(8, got.getInt("type"));
		// The wire content must equal the sent result once it is passed through
		// UserHelper.unicode2UTF.
		assertEquals(content, UserHelper.unicode2UTF(got.getString("content")));
		long packetid = Long.parseLong(content.split("\\|")[0]);
		JSONObject grab = member.call(10904, new JSONObject().put("packetid", packetid).put("username", member.username));
		// The packetid is the field before the first '|'. Dividing 9 over 3 packets gives 3 each,
		// and the server reports it as 300, i.e. in hundredths.
		assertEquals(300, grab.getInt("money"));
		final ListView list = (ListView) chat.findViewById(R.id.group_chat_listview);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				int n = list.getAdapter().getCount();
				return n > 0 && ((GroupChatEntity) list.getAdapter().getItem(n - 1)).getType() == 106;
			}
		}));
	}
}
