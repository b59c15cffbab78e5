package cn.tornenia.view.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.activity.ActivityData;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.SocialSeed;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

/** Job 5: the party list (10601) leads to the detail; a free sign-up (10605) makes the user a member (10613). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PartyJoinTest {

	@Before
	public void up() throws Exception {
		SocialSeed.start();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void findAndSignUpForAParty() throws Exception {
		final long uid = SocialSeed.newUser("小明", 1);
		final PartyActivity list = Robolectric.buildActivity(PartyActivity.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.gv_party);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return grid.getAdapter().getCount() == 1; }
		}));
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(0);
		Intent detail = TestSupport.waitForStarted(PartyDetailActivity_3_0.class, 3000);
		assertNotNull(detail);
		ActivityInfo info = (ActivityInfo) detail.getSerializableExtra("activityid");
		assertEquals(SocialSeed.PARTY, info.getActivityid());

		// sign up (free for this party): 10605, then the party is one of mine
		ActivityData data = new ActivityData();
		data.setActivityid(SocialSeed.PARTY);
		data.setActivityname("周末派对");
		data.setSex(1);
		Intent signUpIntent = new Intent(list, PartySignUpActivity.class).putExtra("activityData", data);
		final Activity signUp = Robolectric.buildActivity(PartySignUpActivity.class, signUpIntent).setup().get();
		signUp.findViewById(R.id.btn_party_signup_submit).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return signUp.isFinishing(); }
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		UserActivityAdapter db = new UserActivityAdapter(list);
		db.open();
		UserActivity mine = db.queryUserActivityById(SocialSeed.PARTY);
		db.close();
		assertEquals("周末派对", mine.getActivityname());

		// the member list now holds this user
		Intent membersIntent = new Intent().putExtra("activityId", SocialSeed.PARTY).putExtra("orgid", SocialSeed.OWNER);
		PartyMemberActivity members = Robolectric.buildActivity(PartyMemberActivity.class, membersIntent).setup().get();
		final ListView memberList = (ListView) members.findViewById(R.id.party_member_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return memberList.getAdapter().getCount() == 1
						&& ((GroupMember) memberList.getAdapter().getItem(0)).getUserInfo().getUserid() == uid;
			}
		}));
		assertEquals(uid, SysInfo.getUserid());
	}

	@Test
	public void releaseAsksForABusinessBeforePublishing() throws Exception {
		SocialSeed.newUser("小丽", 0);
		PartyReleaseActivity a = Robolectric.buildActivity(PartyReleaseActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_partyrelease_theme)).append("周末聚会");
		((EditText) a.findViewById(R.id.et_partyrelease_intro)).append("一起唱歌");
		// a photo from the camera: the add tile, then the menu's first row
		((GridView) a.findViewById(R.id.cgv_partyrelease_introimg)).performItemClick(null, 0, 0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		shadowOf(menu).populateItems();
		menu.performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		pickDay(a, R.id.rl_partyrelease_starttime, 1);
		pickDay(a, R.id.rl_partyrelease_endtime, 2);
		a.findViewById(R.id.btn_partyrelease).performClick();
		assertEquals("请选择商家", TestSupport.latestToast());
	}

	/** Opens the time dialog of row, moves its date daysAhead from today and confirms. */
	private static void pickDay(Activity a, int row, int daysAhead) {
		a.findViewById(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		((DatePicker) d.findViewById(R.id.dp_picker_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.btn_picker_ok).performClick();
	}
}
