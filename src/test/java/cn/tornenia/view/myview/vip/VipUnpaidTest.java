/*
 * Checks that choosing a VIP plan and a pay method, with no paid result, leaves the account
 * without VIP. The plan list comes from the vip preference the test seeds; clicking the plan opens
 * a pay method dialog. After a fixed wait the screen must still be open and the reloaded profile
 * row must show vip 0. My space, hosted in a bare BaseActivity, must then answer a tap on the
 * visitor entry with a dialog and not the visitor list.
 */
package cn.tornenia.view.myview.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.MySpaceFragment_3_0;
import cn.tornenia.view.myview.VisitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Buying VIP prepares an order (10130) but the unpaid pay stand-in leaves the user without VIP, and VIP-only views stay locked. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VipUnpaidTest {

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void unpaidPurchaseLeavesVipOff() throws Exception {
		TestSupport.startServer();
		long uid = TestSupport.newLoggedInUser("会员", 1, "abc123");
		// the plans as the config sync stores them (pref "vip")
		SharedPreferencesUtility.putString("vip", "[{\"month\":1,\"price\":3000,\"orgprice\":3000,\"intro\":\"一个月\",\"preferred\":0}]");

		// The seeded preference holds one plan of one month priced 3000, so the plan list must
		// have exactly one row.
		VipShowActivity a = Robolectric.buildActivity(VipShowActivity.class).setup().get();
		ListView plans = (ListView) a.findViewById(R.id.lv_vip_flee);
		// Creates the list rows so the click below reaches the adapter item.
		shadowOf(plans).populateItems();
		assertEquals(1, plans.getAdapter().getCount());
		plans.performItemClick(null, 0, 0);
		ListView pay = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		shadowOf(pay).populateItems();
		// Position 1 of the pay dialog is the method the test uses; the five seconds let the order
		// request and any reply finish.
		pay.performItemClick(null, 1, 1);
		TestSupport.settle(5000);

		// The screen stays open when no paid result arrives.
		assertFalse("no paid result", a.isFinishing());
		cn.tornenia.view.myview.SpaceFixtureAccess.loadProfile(uid);
		// vip 0 in the reloaded row means the order did not grant VIP.
		assertEquals(0, cn.tornenia.view.myview.SpaceFixtureAccess.row(uid).getVip());

		// the VIP-only visitor list stays locked in my space: a VIP dialog instead of the list
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		host.addFrament(android.R.id.content, new MySpaceFragment_3_0());
		TestSupport.settle(1000);
		host.findViewById(R.id.rl_visitor).performClick();
		TestSupport.idle();
		// No visitor screen starts within half a second, and the newest dialog is showing instead.
		assertNull(TestSupport.waitForStarted(VisitorActivity.class, 500));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
