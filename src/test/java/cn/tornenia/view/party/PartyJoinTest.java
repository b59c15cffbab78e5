/*
 * Drives the party screens under Robolectric against server data seeded by SocialSeed: finding a
 * party and signing up for free, paying for a paid sign-up with and without a coupon, and
 * publishing a party with its photo, dates, business, head counts and fees. Each test builds
 * activities directly, then hands each picker screen's result back to its caller with
 * receiveResult, in place of the system's result delivery. Outcomes are checked through the app's
 * own local store (UserActivityAdapter) or through separate TestSupport clients issuing request
 * codes such as 10603 and 10608. The orderId helper reads the sign-up screen's private order field
 * by reflection, so tests can wait for an order to exist before acting on it.
 */
package cn.tornenia.view.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.activity.ActivityData;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.entity.sina.SinaLocationInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.common.SearchNearbyBusiness;
import cn.tornenia.view.group.SocialSeed;

import com.pay.sdk.PayFactory;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The party list (10601) leads to the detail; a free sign-up (10605) makes the user a member
 * (10613); a coupon lowers a paid sign-up's fee (10604, 10607); party release picks a nearby business (the place search).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PartyJoinTest {

	@Before
	public void up() throws Exception {
		// Seeds the server data the tests rely on, such as SocialSeed.PARTY and SocialSeed.OWNER,
		// before any activity is built.
		SocialSeed.start();
	}

	@After
	public void down() {
		// Turns the paid flag back off after paidSignUpPaysAndAsksTheResult sets it, so the next
		// test gets unpaid answers again; logout then clears the session.
		PayFactory.setPaidForTest(false);
		TestSupport.logout();
	}

	@Test
	public void findAndSignUpForAParty() throws Exception {
		final long uid = SocialSeed.newUser("小明", 1);
		// setup() runs create, start and resume, so the list request is already under way when the
		// grid is looked up.
		final PartyActivity list = Robolectric.buildActivity(PartyActivity.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.gv_party);
		// The grid fills asynchronously; the seeded data holds one party, so a count of exactly 1
		// means the load has finished.
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return grid.getAdapter().getCount() == 1; }
		}));
		// populateItems lays out the grid's children; without it there is no child at position 0
		// for the click.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(0);
		Intent detail = TestSupport.waitForStarted(PartyDetailActivity_3_0.class, 3000);
		assertNotNull(detail);
		// The detail screen receives the whole ActivityInfo under the key "activityid", not just
		// an id.
		ActivityInfo info = (ActivityInfo) detail.getSerializableExtra("activityid");
		assertEquals(SocialSeed.PARTY, info.getActivityid());

		// sign up (free for this party): 10605, then the party is one of mine
		ActivityData data = new ActivityData();
		data.setActivityid(SocialSeed.PARTY);
		data.setActivityname("周末派对");
		data.setSex(1);
		Intent signUpIntent = new Intent(list, PartySignUpActivity.class).putExtra("activityData", data);
		final Activity signUp = Robolectric.buildActivity(PartySignUpActivity.class, signUpIntent).setup().get();
		// The reply is asynchronous, so the test waits on isFinishing rather than checking right
		// after the click.
		signUp.findViewById(R.id.btn_party_signup_submit).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return signUp.isFinishing(); }
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		// A successful sign-up must have written the party into the user's own local activity list
		// under SocialSeed.PARTY.
		UserActivityAdapter db = new UserActivityAdapter(list);
		db.open();
		UserActivity mine = db.queryUserActivityById(SocialSeed.PARTY);
		db.close();
		assertEquals("周末派对", mine.getActivityname());

		// the member list now holds this user
		Intent membersIntent = new Intent().putExtra("activityId", SocialSeed.PARTY).putExtra("orgid", SocialSeed.OWNER);
		// The member screen needs both the party id and the organiser id (SocialSeed.OWNER) in its
		// intent.
		PartyMemberActivity members = Robolectric.buildActivity(PartyMemberActivity.class, membersIntent).setup().get();
		final ListView memberList = (ListView) members.findViewById(R.id.party_member_list);
		// Exactly one member, and that member being the user created above, shows that the sign-up
		// reached the server's member list as well as the local store.
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return memberList.getAdapter().getCount() == 1
						&& ((GroupMember) memberList.getAdapter().getItem(0)).getUserInfo().getUserid() == uid;
			}
		}));
		assertEquals(uid, SysInfo.getUserid());
	}

	/** My coupons (10604) are listed on sign-up; the one picked goes with the order (10607) and lowers its fee. */
	@Test
	public void aListedCouponPickedAtSignUpLowersTheFee() throws Exception {
		// A separate client acting as host creates the paid party through 10621; costs go in
		// hundredths, so 3000 matches the 30 set on ActivityData below.
		TestSupport.Client host = TestSupport.client("派对主", 0);
		JSONObject party = new JSONObject().put("activityname", "收费派对").put("costmale", 3000).put("costfemale", 3000)
				.put("usecoupons", 1).put("maxnummale", 10).put("maxnumfemale", 10).put("citycode", "010");
		long partyId = host.call(10621, party).getLong("activityid");
		// The sign-up below runs as the seeded owner, whose coupon list must hold exactly one
		// entry.
		SocialSeed.loginOwner();
		ActivityData data = new ActivityData();
		data.setActivityid(partyId);
		data.setActivityname("收费派对");
		data.setSex(1);
		data.setUsecoupons(1);
		data.setCostmale(30);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PartySignUpActivity.class).putExtra("activityData", data);
		final PartySignUpActivity signUp = Robolectric.buildActivity(PartySignUpActivity.class, intent).setup().get();
		signUp.findViewById(R.id.party_signup_coupon).performClick();
		// The coupon row starts the coupon screen for a result; the captured intent is used both
		// to build that screen and to route its answer back.
		ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
		final Activity coupons = Robolectric.buildActivity(PartyCouponActivity.class, pick.intent).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.party_coupon_listview);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == 1; }
		}));
		// getView builds the row outside any layout, which is enough to read its texts and to pass
		// it as the clicked view.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("有效期至2027-12-31", ((TextView) row.findViewById(R.id.party_coupon_item_valid)).getText().toString());
		assertEquals("￥20", ((TextView) row.findViewById(R.id.party_coupon_item_discount)).getText().toString());
		// Picking sets the coupon screen's result; receiveResult delivers it to the sign-up
		// screen, which then shows the coupon's value.
		list.performItemClick(row, 0, 0);
		shadowOf(signUp).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("代金券 20 元", ((TextView) signUp.findViewById(R.id.party_signup_coupon)).getText().toString());

		// the order: 30 元 less the 20 元 coupon
		signUp.findViewById(R.id.btn_party_signup_submit).performClick();
		// orderId becomes positive once the 10607 order reply has been handled.
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() throws Exception { return orderId(signUp) > 0; }
		}));
		// The test marks the order paid on the server itself, so the 10608 query below sees a
		// settled order.
		assertTrue((Boolean) TestSupport.server("setPaid", orderId(signUp)));
		TestSupport.Client me = new TestSupport.Client();
		me.uid = SysInfo.getUserid();
		me.token = SysInfo.getToken();
		// Worked fee: 3000 hundredths less the 20-yuan coupon (2000) leaves 1000.
		assertEquals(1000, me.call(10608, new JSONObject().put("orderid", orderId(signUp))).getInt("payfee"));
	}

	@Test
	public void releasePicksANearbyBusiness() throws Exception {
		SocialSeed.newUser("小明", 1);
		Activity release = Robolectric.buildActivity(PartyReleaseActivity.class).setup().get();
		// The business row opens SearchNearbyBusiness for a result; the assert below checks the
		// target class.
		release.findViewById(R.id.rl_partyrelease_business).performClick();
		ShadowActivity.IntentForResult req = shadowOf(release).getNextStartedActivityForResult();
		assertEquals(SearchNearbyBusiness.class.getName(), req.intent.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(SearchNearbyBusiness.class, req.intent).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.search_list);
		// the places within range of the fix, nearest first (SinaApiHandler through the proxy setting)
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			// With no keyword, two places around the location fix are expected, with 星光KTV, the
			// nearer one, listed first.
			public Boolean call() { return list.getAdapter().getCount() == 2; }
		}));
		assertEquals("星光KTV", ((SinaLocationInfo) list.getAdapter().getItem(0)).getTitle());
		// a keyword finds a business by name
		((EditText) search.findViewById(R.id.search_edittext)).setText("餐厅");
		// Setting the text starts a new search; the wait ends when the only hit is the named
		// restaurant.
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && "远方餐厅".equals(((SinaLocationInfo) list.getAdapter().getItem(0)).getTitle());
			}
		}));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The picked place goes back to the release screen, which fills both the business name and
		// the district from it.
		shadowOf(release).receiveResult(req.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("远方餐厅", ((TextView) release.findViewById(R.id.tv_partyrelease_business)).getText().toString());
		assertEquals("海淀区", ((TextView) release.findViewById(R.id.tv_partyrelease_address)).getText().toString());
	}

	/** A paid sign-up orders (10607), pays through the billing stand-in and asks the result (10608). */
	@Test
	public void paidSignUpPaysAndAsksTheResult() throws Exception {
		TestSupport.Client host = TestSupport.client("派对主", 0);
		JSONObject party = new JSONObject().put("activityname", "收费派对").put("costmale", 3000).put("costfemale", 3000)
				.put("maxnummale", 10).put("maxnumfemale", 10).put("citycode", "010");
		// This party sets no usecoupons, so the order is for the full fee.
		final long partyId = host.call(10621, party).getLong("activityid");
		SocialSeed.newUser("小明", 1);
		ActivityData data = new ActivityData();
		data.setActivityid(partyId);
		data.setActivityname("收费派对");
		data.setSex(1);
		data.setCostmale(30);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PartySignUpActivity.class).putExtra("activityData", data);
		final PartySignUpActivity signUp = Robolectric.buildActivity(PartySignUpActivity.class, intent).setup().get();

		// the billing stand-in answers unpaid: the app's own message, the screen stays
		signUp.findViewById(R.id.btn_party_signup_submit).performClick();
		// The first submit creates an order; the payment then answers unpaid, because down() left
		// the paid flag off.
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() throws Exception { return orderId(signUp) > 0; }
		}));
		// Gives the payment answer and its toast time to arrive before checking.
		TestSupport.settle(3000);
		assertEquals(signUp.getString(R.string.lb_party_signup_failed), TestSupport.latestToast());
		// On an unpaid answer the screen stays open, so the user can submit again.
		assertFalse(signUp.isFinishing());

		// paid (the test's own calls): the result query makes the user a member
		PayFactory.setPaidForTest(true);
		// A second submit creates a new order; waiting for the id to differ from the unpaid one
		// tells the two orders apart.
		final long unpaid = orderId(signUp);
		signUp.findViewById(R.id.btn_party_signup_submit).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() throws Exception { return orderId(signUp) != unpaid; }
		}));
		assertTrue((Boolean) TestSupport.server("setPaid", orderId(signUp)));
		// With payment reported paid and the order settled on the server, the result query lets
		// the screen finish with RESULT_OK.
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return signUp.isFinishing(); }
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		UserActivityAdapter db = new UserActivityAdapter(signUp);
		db.open();
		assertEquals("收费派对", db.queryUserActivityById(partyId).getActivityname());
		db.close();
	}

	/**
	 * Reads the sign-up screen's private orderId by reflection; setAccessible lifts the access
	 * check, and a renamed field makes getDeclaredField throw NoSuchFieldException.
	 */
	private static long orderId(PartySignUpActivity a) throws Exception {
		Field f = PartySignUpActivity.class.getDeclaredField("orderId");
		f.setAccessible(true);
		return f.getLong(a);
	}

	@Test
	public void releasedPartyKeepsMenAndWomenApart() throws Exception {
		SocialSeed.newUser("派对主", 1);
		final PartyReleaseActivity a = Robolectric.buildActivity(PartyReleaseActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_partyrelease_theme)).setText("湖边烧烤");
		((EditText) a.findViewById(R.id.et_partyrelease_intro)).setText("自带食材");
		// a photo from the camera
		((GridView) a.findViewById(R.id.cgv_partyrelease_introimg)).performItemClick(null, 0, 0);
		// Clicking the first image cell opens a menu dialog; position 1 in its list starts the
		// camera capture for a result.
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		menu.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// A 300x200 green JPEG is written to the output Uri the app handed to the camera, so the
		// RESULT_OK that follows finds a real file there.
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra("output")).getPath());
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// start tomorrow, deadline in two days, end in three
		pickDay(a, R.id.rl_partyrelease_starttime, 1);
		// Dates count from today: start +1 day, end +3, deadline +2, so the deadline lies between
		// start and end.
		pickDay(a, R.id.rl_partyrelease_endtime, 3);
		pickDay(a, R.id.rl_partyrelease_deadline, 2);
		// no business yet: publishing is refused
		a.findViewById(R.id.btn_partyrelease).performClick();
		// Publishing without a business is refused with this toast.
		assertEquals("请选择商家", TestSupport.latestToast());
		a.findViewById(R.id.rl_partyrelease_business).performClick();
		ShadowActivity.IntentForResult business = shadowOf(a).getNextStartedActivityForResult();
		// The business result is fed back directly with only name and address extras, without
		// opening the search screen.
		shadowOf(a).receiveResult(business.intent, Activity.RESULT_OK, new Intent().putExtra("busi_name", "湖畔餐厅").putExtra("busi_addr", "湖边路1号"));

		// head counts: 3 men 2 women, then 1 man 4 women; fees 30 for a man, 10 for a woman
		assertEquals("男 :3 女 :2", pickNum(a, "3", "2"));
		// The second pick replaces the first, so the stored limits below are 1 and 4, not 3 and 2.
		assertEquals("男 :1 女 :4", pickNum(a, "1", "4"));
		a.findViewById(R.id.rb_partyrelease_patytype_aa).performClick();
		((EditText) a.findViewById(R.id.et_partyrelease_paymale)).setText("30");
		((EditText) a.findViewById(R.id.et_partyrelease_payfemale)).setText("10");
		a.findViewById(R.id.btn_partyrelease).performClick();
		assertTrue(TestSupport.waitUntil(15000, new Callable<Boolean>() {
			public Boolean call() { return a.isFinishing(); }
		}));
		// The finished screen returns the created ActivityInfo; a third client reads the stored
		// party by that id through 10603.
		ActivityInfo sent = (ActivityInfo) shadowOf(a).getResultIntent().getSerializableExtra("activityInfo");
		TestSupport.Client guest = TestSupport.client("看客", 0);
		JSONObject stored = guest.call(10603, new JSONObject().put("activityid", sent.getActivityid()));
		guest.close();
		assertEquals(1, stored.getInt("maxnummale"));
		assertEquals(4, stored.getInt("maxnumfemale"));
		// Fees typed in yuan are stored in hundredths: 30 becomes 3000 and 10 becomes 1000.
		assertEquals(3000, stored.getInt("costmale"));
		assertEquals(1000, stored.getInt("costfemale"));
	}

	@Test
	public void releaseTakesDecimalFeesAndCapsTheHeadCount() throws Exception {
		SocialSeed.newUser("派对主", 1);
		PartyReleaseActivity a = Robolectric.buildActivity(PartyReleaseActivity.class).setup().get();
		// 40 men and 40 women pass the total of 50 and are refused
		assertEquals("男 :1 女 :4", pickNum(a, "1", "4"));
		// 40 + 40 = 80 is over the total of 50, so the pick is refused and the row still shows the
		// earlier 1 and 4.
		assertEquals("男 :1 女 :4", pickNum(a, "40", "40"));
		// fees 12.5 for a man and 10 for a woman reach the opening condition as 2250 hundredths
		((EditText) a.findViewById(R.id.et_partyrelease_paymale)).setText("12.5");
		((EditText) a.findViewById(R.id.et_partyrelease_payfemale)).setText("10");
		a.findViewById(R.id.rl_partyrelease_admittance).performClick();
		// 12.5 becomes 1250 and 10 becomes 1000, and their sum of 2250 is passed as moneynum to
		// the admittance screen.
		assertEquals(2250, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("moneynum", 0));
	}

	/** Opens the time picker of row, sets the date days ahead and confirms. */
	private static void pickDay(Activity a, int row, int days) {
		a.findViewById(row).performClick();
		// The row click shows an AlertDialog holding the date picker; getLatestAlertDialog finds
		// that dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		// Calendar.add carries into month and year, so adding days near the end of a month still
		// gives a valid date.
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.dp_picker_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.btn_picker_ok).performClick();
		// Confirming must close the dialog.
		assertTrue(!d.isShowing());
	}

	/** Picks men and women on the head-count screen; what the release screen then shows. */
	private static String pickNum(Activity a, String men, String women) {
		a.findViewById(R.id.rl_partyrelease_numpeople).performClick();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The count screen is built from the captured intent so that its result can be routed back
		// to the release screen.
		Activity num = Robolectric.buildActivity(PartyReleaseNumActivity.class, req.intent).setup().get();
		num.findViewById(R.id.rb_select).performClick();
		((EditText) num.findViewById(R.id.et_male_count)).setText(men);
		((EditText) num.findViewById(R.id.et_female_count)).setText(women);
		// The header menu confirms; the returned text shows what was accepted, e.g. "男 :1 女 :4",
		// or the earlier counts if the pick was refused.
		num.findViewById(R.id.tv_header_menu).performClick();
		shadowOf(a).receiveResult(req.intent, shadowOf(num).getResultCode(), shadowOf(num).getResultIntent());
		return ((TextView) a.findViewById(R.id.tv_partyrelease_numpeople)).getText().toString();
	}
}
