/*
 * Exercises the account menu and the screens it leads to against the test server. up starts the
 * server and logs in a fresh user whose name gets a time-based suffix, and down logs out after
 * each test. The first test clicks the three menu rows in order, then builds each target activity,
 * using the wallet intent captured from the menu, and checks the first state of a new account:
 * zero balance, no pay password and no received red packets. The second test checks how the bill
 * screen turns a scanned code into the URL given to the web screen.
 */
package cn.tornenia.view.myview.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.zxing.activity.CaptureActivity;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.myview.BillActivity;
import cn.tornenia.view.myview.SetRefundAccountActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The account menu opens wallet (10123, bind Alipay first), red packets (10909) and password management. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountMenuTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		// nanoTime modulo 100000 gives a suffix from 0 to 99999; for 123456789 the name becomes
		// 钱包56789, so users from different runs mostly get different names.
		TestSupport.newLoggedInUser("钱包" + System.nanoTime() % 100000, 1, "abc123");
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void walletRedPacketsAndPassword() {
		MeAccountActivity menu = Robolectric.buildActivity(MeAccountActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.me_account_listview);
		// The view argument may be null here; position 0 leads to the wallet, 1 to red packets and
		// 2 to password management, as the waits that follow check.
		list.performItemClick(null, 0, 0);
		// The intent is kept, not just checked, because the wallet screen is built from it below.
		Intent wallet = TestSupport.waitForStarted(MeWalletActivity.class, 1000);
		assertNotNull(wallet);
		list.performItemClick(null, 1, 1);
		assertNotNull(TestSupport.waitForStarted(TorneNiaRedPacketActivity.class, 1000));
		list.performItemClick(null, 2, 2);
		assertNotNull(TestSupport.waitForStarted(PwdManagerActivity.class, 1000));

		// wallet: 10123 answers balance 0 and no Alipay account, so withdraw asks to bind one
		final MeWalletActivity w = Robolectric.buildActivity(MeWalletActivity.class, wallet).setup().get();
		// The balance is filled in after a server reply, so the text is polled instead of read
		// once, and it must show two decimals.
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return "0.00".equals(((TextView) w.findViewById(R.id.tv_wallet_balance)).getText().toString());
			}
		}));
		w.findViewById(R.id.btn_wallet_withdraw).performClick();
		assertNotNull(TestSupport.waitForStarted(SetRefundAccountActivity.class, 1000));

		// password management: no pay password yet, so PwdModifyActivity opens to set one
		PwdManagerActivity p = Robolectric.buildActivity(PwdManagerActivity.class).setup().get();
		p.findViewById(R.id.rl_pay_pwd).performClick();
		Intent modify = TestSupport.waitForStarted(PwdModifyActivity.class, 1000);
		// The isset extra must be true for a user who has no pay password yet.
		assertTrue(modify.getBooleanExtra("isset", false));

		// red packets: the received list is asked for (10909) and answers empty
		final TorneNiaRedPacketActivity r = Robolectric.buildActivity(TorneNiaRedPacketActivity.class).setup().get();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return r.findViewById(R.id.tv_redpacket_empty).getVisibility() == android.view.View.VISIBLE;
			}
		}));
		// Both the visible empty label and an adapter count of 0 are required.
		assertEquals(0, ((ListView) r.findViewById(R.id.lv_redpacket)).getCount());
	}

	@Test
	public void aScannedCodeGetsTheSessionOnlyForTheAppsOwnServer() {
		BillActivity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
		bill.findViewById(R.id.btn_bill_head_right).performClick();
		// The right header button starts the scanner for a result, and the recorded request is
		// kept so scan results can be fed back against it.
		ShadowActivity.IntentForResult scan = shadowOf(bill).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		// A scanned URL on another host reaches the web screen unchanged.
		shadowOf(bill).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://pay.example.net/scan?code=1"));
		Intent web = TestSupport.waitForStarted(HomeBannerActivity.class, 1000);
		assertEquals("http://pay.example.net/scan?code=1", web.getStringExtra("webUrl"));

		// A second result fed into the same request shows that each scan is handled on its own.
		shadowOf(bill).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://app.example/web/bill?code=2"));
		web = TestSupport.waitForStarted(HomeBannerActivity.class, 1000);
		// For this host the current userid and token are appended after the existing query, so the
		// session goes only to the server the test name calls the app's own.
		assertEquals("http://app.example/web/bill?code=2&userid=" + SysInfo.getUserid() + "&token=" + SysInfo.getToken(), web.getStringExtra("webUrl"));
	}
}
