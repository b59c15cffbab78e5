/*
 * Exercises the raise-fund screens against a test server reset from a seed file holding one
 * member, one chat room and one party run by that room. The first test walks the full path: the
 * fund list, the create screen, setting a pay password, paying through the RedPacketFixture
 * screens, handing the result back to the list, and then the new row and its detail. The second
 * test reads the room's member list and hosts OrgActivityFragment to read its party grid. The
 * third test reads the per-person amount on the pay screen. After each test the pay flag is reset
 * and the user is logged out.
 */
package cn.tornenia.view.common.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.raisefund.RaisefundInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.latestmessage.ChatFixture;
import cn.tornenia.view.latestmessage.OrgActivityFragment;
import cn.tornenia.view.latestmessage.RaiseFundActivity;
import cn.tornenia.view.latestmessage.RaiseFundCreateActivity;
import cn.tornenia.view.latestmessage.RaiseFundDetailActivity;

import com.pay.sdk.PayFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Raise funds in a chat room (10918-10922), the room's members (11015) and its organisation's parties (10623). */
@RunWith(RobolectricTestRunner.class)
public class RaiseFundTest {

	/**
	 * Both ids must match the seed JSON written in up(); room() passes ROOM as the targetid extra.
	 */
	static final long ROOM = 6100001L;
	static final long MEMBER = 9200001L;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		// The seed goes to a temp file deleted when the JVM exits. Its path is set as the
		// server.seed property before resetServer, which is the order the reset needs to pick it
		// up.
		File seed = File.createTempFile("redp-seed", ".json");
		seed.deleteOnExit();
		// Start is three days ahead in epoch seconds (3 * 24 * 3600 = 259200 s), end is two hours
		// later (7200 s), and the deadline equals the start, so the party lies in the future
		// whenever the test runs.
		long start = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
		// DEFAULT_USERTAGS is spliced in raw, so it must itself be valid JSON. The member's tag
		// "4" matches the room's tagid, and orgtype 3 with orgid ROOM ties the party to the room.
		String json = "{\"appconstants\":{\"usertag\":" + TestSupport.DEFAULT_USERTAGS + ",\"vusertag\":1},"
				+ "\"users\":[{\"userid\":" + MEMBER + ",\"mobile\":\"13920000001\",\"username\":\"饭友\",\"sex\":0,\"birthday\":\"1992-01-01\",\"city\":\"010\",\"tags\":\"4\"}],"
				+ "\"rooms\":[{\"roomid\":" + ROOM + ",\"roomname\":\"吃货\",\"tagid\":\"4\",\"citycode\":\"010\",\"members\":[{\"userid\":" + MEMBER + ",\"type\":0}]}],"
				+ "\"activities\":[{\"activityid\":7200001,\"activityname\":\"聚餐\",\"theme\":\"聚餐\",\"orgtype\":3,\"orgid\":" + ROOM + ",\"citycode\":\"010\","
				+ "\"starttime\":" + start + ",\"endtime\":" + (start + 7200) + ",\"deadline\":" + start + "}]}";
		OutputStream out = new FileOutputStream(seed);
		out.write(json.getBytes("UTF-8"));
		out.close();
		System.setProperty("server.seed", seed.getAbsolutePath());
		TestSupport.resetServer();
		// The acting user is created only after the reset, so it exists on the reseeded server.
		ChatFixture.me("众筹哥", 1);
	}

	@After
	public void down() {
		// payThroughScreens sets this static flag to true; clearing it keeps a later test from
		// starting in the paid state.
		PayFactory.setPaidForTest(false);
		TestSupport.logout();
	}

	/**
	 * Only the title differs between the two uses: raisefund_menu_1 for the fund list,
	 * lb_chatroom_member for the member list.
	 */
	private static Intent room(int title) {
		return new Intent(RuntimeEnvironment.getApplication(), RaiseFundActivity.class).putExtra("targetid", ROOM).putExtra("sex", 1)
				.putExtra("title", RuntimeEnvironment.getApplication().getString(title));
	}

	/**
	 * Polls for up to 8 s; a missing adapter counts as not yet loaded, and the count must equal n
	 * exactly.
	 */
	private static boolean rows(final ListView list, final int n) {
		return TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == n; }
		});
	}

	@Test
	public void createPayAndListAFund() throws Exception {
		RaiseFundActivity funds = RedPacketFixture.launch(RaiseFundActivity.class, room(R.string.raisefund_menu_1));
		// An empty list is awaited first, so the single row seen later is the fund this test
		// creates.
		assertTrue(rows((ListView) funds.findViewById(R.id.lv_redpacket_list), 0));
		funds.findViewById(R.id.tv_header_menu).performClick();
		ShadowActivity.IntentForResult createReq = RedPacketFixture.started(funds, RaiseFundCreateActivity.class);
		assertEquals(ROOM, createReq.intent.getLongExtra("targetid", 0));

		RaiseFundCreateActivity create = RedPacketFixture.launch(RaiseFundCreateActivity.class, createReq.intent);
		((EditText) create.findViewById(R.id.et_amount)).setText("10");
		((EditText) create.findViewById(R.id.et_num)).setText("1");
		((EditText) create.findViewById(R.id.et_content)).setText("一起吃饭");
		// The first tap meets a user with no pay password: the dialog is confirmed and
		// setPayPassword fills in PwdModifyActivity and hands its result back.
		create.findViewById(R.id.btn_raisefund).performClick();
		RedPacketFixture.confirm(null);
		RedPacketFixture.setPayPassword(create);
		// fewer than 2 people is refused before anything is sent
		create.findViewById(R.id.btn_raisefund).performClick();
		assertEquals("众筹人数至少2人", TestSupport.latestToast());
		((EditText) create.findViewById(R.id.et_num)).setText("2");
		// With two people the request goes through and the password screen is opened for a result.
		create.findViewById(R.id.btn_raisefund).performClick();
		final ShadowActivity shadowCreate = shadowOf(create);
		final ShadowActivity.IntentForResult[] pwdReq = { null };
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return (pwdReq[0] = shadowCreate.getNextStartedActivityForResult()) != null; }
		}));
		// 10 yuan split among 2 people is 5 yuan each, carried as 500 in the money extra; category
		// 1 marks a fund rather than a packet.
		assertEquals(1043, pwdReq[0].requestCode);
		assertEquals(1, pwdReq[0].intent.getIntExtra("redpacketcategory", 0));
		assertEquals(500, pwdReq[0].intent.getIntExtra("money", 0));
		// The fund id from this intent is checked later in the result content and in the list row.
		long fundid = pwdReq[0].intent.getLongExtra("fundid", 0);

		RedPacketFixture.payThroughScreens(create, pwdReq[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		String content = shadowOf(create).getResultIntent().getStringExtra("content");
		// Only both ends of the pipe-separated content are checked: the fund id and 1 at the
		// start, then 2, 1, the text and 500 at the end.
		assertTrue(content, content.startsWith(fundid + "|1|") && content.endsWith("|2|1|一起吃饭|500"));
		// Handing the create screen's result to the list makes the list finish and pass on the
		// same content as its own result.
		RedPacketFixture.answer(funds, createReq, create);
		assertTrue(funds.isFinishing());
		assertEquals(content, shadowOf(funds).getResultIntent().getStringExtra("content"));

		// the room's list shows it with the creator's share paid; its detail (10921) shows the creator joined
		RaiseFundActivity again = RedPacketFixture.launch(RaiseFundActivity.class, room(R.string.raisefund_menu_1));
		ListView list = (ListView) again.findViewById(R.id.lv_redpacket_list);
		assertTrue(rows(list, 1));
		RaisefundInfo info = (RaisefundInfo) list.getAdapter().getItem(0);
		assertEquals(fundid, info.getFundid());
		// numrecv is 1 because the creator's own paid share counts.
		assertEquals(1, info.getNumrecv());
		list.performItemClick(null, 0, 0);
		Intent detailIntent = TestSupport.waitForStarted(RaiseFundDetailActivity.class, 5000);
		assertNotNull(detailIntent);
		final RaiseFundDetailActivity detail = RedPacketFixture.launch(RaiseFundDetailActivity.class, detailIntent);
		// The detail loads its data after launch, so the join button is polled for up to 8 s.
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return !detail.findViewById(R.id.btn_joinraisefund).isEnabled(); }
		}));
	}

	@Test
	public void roomMembersAndOrganisationParties() throws Exception {
		RaiseFundActivity members = RedPacketFixture.launch(RaiseFundActivity.class, room(R.string.lb_chatroom_member));
		// One row, matching the single member in the seed.
		assertTrue(rows((ListView) members.findViewById(R.id.lv_userlist), 1));

		// OrgActivityFragment has no caller: hosted here with the room as its target
		Intent host = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("targetid", ROOM);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, host).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrgActivityFragment()).commitNow();
		final GridView grid = (GridView) a.findViewById(R.id.gv_orgactivity);
		// One item, matching the single seeded party whose orgid is ROOM.
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return grid.getAdapter().getCount() == 1; }
		}));
	}

	@Test
	public void payScreenShowsTheShareInYuan() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RaiseFundCreateActivity.class).putExtra("targetid", ROOM);
		RaiseFundCreateActivity create = RedPacketFixture.launch(RaiseFundCreateActivity.class, i);
		((EditText) create.findViewById(R.id.et_content)).setText("一起吃饭");
		// The first call sets the pay password for the fresh user and the second reuses it. The
		// share is amount over people with two decimals: 10 / 2 = 5.00 and 50 / 4 = 12.50.
		assertEquals("支付金额：5.00元", payShown(create, "10", "2", true));
		assertEquals("支付金额：12.50元", payShown(create, "50", "4", false));
	}

	/** Asks for a fund of amount yuan among num people; the amount row of the pay screen reached through the password screen. */
	private static String payShown(RaiseFundCreateActivity create, String amount, String num, boolean setPassword) throws Exception {
		((EditText) create.findViewById(R.id.et_amount)).setText(amount);
		((EditText) create.findViewById(R.id.et_num)).setText(num);
		create.findViewById(R.id.btn_raisefund).performClick();
		// Pass true only while the user has no pay password, since setPayPassword asserts that
		// PwdModifyActivity was the screen started.
		if (setPassword) {
			RedPacketFixture.confirm(null);
			RedPacketFixture.setPayPassword(create);
			create.findViewById(R.id.btn_raisefund).performClick();
		}
		final ShadowActivity shadowCreate = shadowOf(create);
		final ShadowActivity.IntentForResult[] pwdReq = { null };
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return (pwdReq[0] = shadowCreate.getNextStartedActivityForResult()) != null; }
		}));
		RedPacketPwdActivity pwd = RedPacketFixture.launch(RedPacketPwdActivity.class, pwdReq[0].intent);
		// The password is typed and the following dialog confirmed, which leads on to
		// RedPacketPaytypeActivity.
		RedPacketFixture.typePassword(pwd, R.id.redpacket_pwdview, RedPacketFixture.PWD);
		RedPacketFixture.confirm(null);
		RedPacketPaytypeActivity pay = RedPacketFixture.launch(RedPacketPaytypeActivity.class, RedPacketFixture.started(pwd, RedPacketPaytypeActivity.class).intent);
		ListView rows = (ListView) pay.findViewById(R.id.redpacket_paytype_list);
		// Row 0 of the pay-type list is cast to a TextView and holds the amount line.
		return ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString();
	}
}
