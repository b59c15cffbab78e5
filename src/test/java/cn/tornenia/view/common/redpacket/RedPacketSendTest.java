/*
 * Walks a private red packet through RedPacketSendActivity and checks how its amount field handles
 * input. The send screen is opened either from ChatActivity's tool grid or directly with a
 * targetid extra. Sending needs a pay password. sendSettingPassword taps once to meet the dialog,
 * sets a password through RedPacketFixture, and taps again to reach RedPacketPwdActivity. After
 * payThroughScreens, the screen returns a "packetid|1|message" result, which the chat sends to the
 * peer as a type 8 message.
 */
package cn.tornenia.view.common.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.latestmessage.ChatFixture;

import com.pay.sdk.PayFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A red packet in private chat; pay password, balance refused, third-party pay unpaid, then paid by the test. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketSendTest {

	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		ChatFixture.me("红包哥", 1);
		peer = ChatFixture.peer("收包妹", 0);
		ChatFixture.befriend(peer);
	}

	@After
	public void down() {
		// The pay test switch is static, so it is reset for whichever test runs next.
		PayFactory.setPaidForTest(false);
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	@Test
	public void packetIsSentOnlyOnceTheTestPaysIt() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("buddyid", peer.uid).putExtra("buddyname", peer.username);
		ChatActivity chat = RedPacketFixture.launch(ChatActivity.class, i);
		((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult sendReq = RedPacketFixture.started(chat, RedPacketSendActivity.class);
		assertEquals(1033, sendReq.requestCode);
		// The send screen must receive the chat peer's uid as targetid; 0 here would mean the
		// extra was missing.
		assertEquals(peer.uid, sendReq.intent.getLongExtra("targetid", 0));

		RedPacketSendActivity send = RedPacketFixture.launch(RedPacketSendActivity.class, sendReq.intent);
		EditText amount = (EditText) send.findViewById(R.id.redpacket_send_amount_et);
		View button = send.findViewById(R.id.redpacket_send_btn);
		amount.setText("600");
		// 600 is refused: the button stays disabled and the error tip shows, while 12.5 below
		// enables it.
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, send.findViewById(R.id.redpacket_send_errortip).getVisibility());
		amount.setText("12.5");
		((EditText) send.findViewById(R.id.redpacket_send_message_et)).setText("恭喜发财");
		assertTrue(button.isEnabled());

		ShadowActivity.IntentForResult pwdReq = sendSettingPassword(send);
		// The amount reaches the password screen as a double and is compared within 0.001.
		assertEquals(12.5, pwdReq.intent.getDoubleExtra("sendamount", 0), 0.001);
		// A private packet asks for num 1.
		assertEquals(1, pwdReq.intent.getIntExtra("num", 0));

		RedPacketFixture.payThroughScreens(send, pwdReq);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		String content = shadowOf(send).getResultIntent().getStringExtra("redpacket");
		assertTrue(content, content.matches("\\d+\\|1\\|恭喜发财"));

		// the chat sends it as type 8 and the peer gets it
		RedPacketFixture.answer(chat, sendReq, send);
		JSONObject got = peer.waitPacket(10212, 8000);
		assertNotNull(got);
		assertEquals(8, got.getInt("type"));
		// The peer's copy must match the result once it is passed through UserHelper.unicode2UTF.
		assertEquals(content, UserHelper.unicode2UTF(got.getString("content")));
	}

	@Test
	public void amountTypedPastTwoDecimalsIsCutBack() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RedPacketSendActivity.class).putExtra("targetid", peer.uid);
		RedPacketSendActivity send = RedPacketFixture.launch(RedPacketSendActivity.class, i);
		EditText amount = (EditText) send.findViewById(R.id.redpacket_send_amount_et);
		// Clearing first gives type an empty field to build on, one key at a time.
		amount.setText("");
		type(amount, "3.456");
		// The third decimal is dropped as it is typed: "3.45" plus "6" stays "3.45".
		assertEquals("3.45", amount.getText().toString());
		// The cursor sits after the last kept digit, at index 4 of "3.45", so further keys would
		// still land at the end.
		assertEquals(4, amount.getSelectionStart());
		// cut back to zero, it cannot be sent
		amount.setText("");
		type(amount, "0.001");
		// "0.001" is cut back to "0.00", which is zero, so the button disables.
		assertEquals("0.00", amount.getText().toString());
		assertFalse(send.findViewById(R.id.redpacket_send_btn).isEnabled());
		amount.setText("");
		type(amount, "7.891");
		assertEquals("7.89", amount.getText().toString());
		((EditText) send.findViewById(R.id.redpacket_send_message_et)).setText("");
		// With an empty greeting the packet still goes on, and the cut value 7.89, not 7.891,
		// reaches the password screen.
		assertEquals(7.89, sendSettingPassword(send).intent.getDoubleExtra("sendamount", 0), 0.001);
	}

	/** Send with no pay password yet: the dialog leads to PwdModifyActivity, then send again; the password screen it opens. */
	private static ShadowActivity.IntentForResult sendSettingPassword(RedPacketSendActivity send) {
		View button = send.findViewById(R.id.redpacket_send_btn);
		// First tap: with no pay password yet, a dialog appears instead of the password screen.
		button.performClick();
		RedPacketFixture.confirm(null);
		RedPacketFixture.setPayPassword(send);
		// Second tap: with the password now set, the tap goes through to RedPacketPwdActivity.
		button.performClick();
		return RedPacketFixture.started(send, RedPacketPwdActivity.class);
	}

	/** Key by key at the cursor, as a keyboard types. */
	private static void type(EditText et, String keys) {
		// One insert per char lets the field react to each key in turn; a single setText would
		// hand it the whole string at once.
		for (char c : keys.toCharArray()) et.getText().insert(et.getSelectionStart(), String.valueOf(c));
	}

	@Test
	public void amountTakesTypedDigits() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RedPacketSendActivity.class).putExtra("targetid", peer.uid);
		RedPacketSendActivity send = RedPacketFixture.launch(RedPacketSendActivity.class, i);
		EditText amount = (EditText) send.findViewById(R.id.redpacket_send_amount_et);
		// With the amount empty the button starts disabled, and one typed digit is enough to
		// enable it.
		assertFalse(send.findViewById(R.id.redpacket_send_btn).isEnabled());
		amount.append("8");
		assertEquals("8", amount.getText().toString());
		assertTrue(send.findViewById(R.id.redpacket_send_btn).isEnabled());
	}
}
