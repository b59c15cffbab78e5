/*
 * Walks new users through finding and joining groups. A city list is preset in preferences, and
 * the group list must load at least two groups. The filter must start GroupCityActivity, whose
 * second row returns 北京 with code 010. The open group's detail screen must show its name. Applying
 * to the open group must leave a local user_group row with state 1. Applying to the checked group,
 * which needs the owner's approval, must leave a row with state 2. myGroupRow reads those rows
 * directly from the app's database.
 */
package cn.tornenia.view.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The group list by city (10502) with the city picker, the group detail (10504) and joining (10505). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupListAndJoinTest {

	@Before
	public void up() throws Exception {
		SocialSeed.start();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void findPickCityOpenAndJoinAGroup() throws Exception {
		SocialSeed.newUser("小明", 1);
		// Presets the city entry that the picker's chosen row must return below.
		SharedPreferencesUtility.putString("groupcity", "[{\"cityname\":\"北京\",\"citycode\":\"010\"}]");

		final GroupActivity list = Robolectric.buildActivity(GroupActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_group_list);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			// Expects at least two rows, since both seeded groups are in city 010.
			public Boolean call() { return lv.getAdapter().getCount() >= 2; }
		}));

		// the filter opens the city picker; picking a city returns its name and code
		list.findViewById(R.id.ll_group_filter).performClick();
		// Takes the intent the app started the picker with, so the picker is built below with the
		// same extras.
		Intent pick = TestSupport.waitForStarted(GroupCityActivity.class, 3000);
		assertNotNull(pick);
		GroupCityActivity city = Robolectric.buildActivity(GroupCityActivity.class, pick).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.group_city_list);
		shadowOf(cities).populateItems();
		// Clicks the name view in child 1. The assertions below require that row to be 北京 with
		// code 010.
		cities.getChildAt(1).findViewById(R.id.group_city_name).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		assertEquals("010", shadowOf(city).getResultIntent().getStringExtra("selectCityCode"));
		assertEquals("北京", shadowOf(city).getResultIntent().getStringExtra("selectCityName"));

		// a row opens the detail, which shows the group
		GroupInfo open = null;
		// Finds the open group by id rather than relying on row order.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			GroupInfo g = (GroupInfo) lv.getAdapter().getItem(i);
			if (g.getGroupid() == SocialSeed.OPEN_GROUP) open = g;
		}
		assertNotNull(open);
		// The detail and apply screens are built directly from the GroupInfo extra instead of
		// through a row click.
		Intent detailIntent = new Intent(list, GroupDetailActivity_3_0.class).putExtra("groupinfo", open);
		final Activity detail = Robolectric.buildActivity(GroupDetailActivity_3_0.class, detailIntent).setup().get();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				// Polls because the name may only be filled in once the detail reply arrives.
				return "周末球友".equals(((TextView) detail.findViewById(R.id.tv_groupname)).getText().toString());
			}
		}));

		// applying to the open group makes this user a member (local row, state 1)
		Intent applyIntent = new Intent(list, GroupApplyActivity.class).putExtra("groupinfo", open);
		Activity apply = Robolectric.buildActivity(GroupApplyActivity.class, applyIntent).setup().get();
		// No note is typed, because the seed marks the open group as needing no approval.
		apply.findViewById(R.id.group_apply_btn).performClick();
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				// Polls the app's database until the join is recorded as a member row.
				UserGroup ug = myGroupRow(SocialSeed.OPEN_GROUP);
				return ug != null && ug.getState() == 1;
			}
		}));
	}

	@Test
	public void applyToCheckedGroupWaitsForApproval() throws Exception {
		SocialSeed.newUser("小刚", 1);
		// A hand-built GroupInfo carrying the checked group's id, name and seeded admittance text.
		GroupInfo checked = new GroupInfo();
		checked.setGroupid(SocialSeed.CHECKED_GROUP);
		checked.setGroupname("审核群");
		checked.setAdmittance("请说明来意");
		Activity apply = Robolectric.buildActivity(GroupApplyActivity.class, new Intent().putExtra("groupinfo", checked)).setup().get();
		((EditText) apply.findViewById(R.id.btn_edit_content)).setText("想加入");
		apply.findViewById(R.id.group_apply_btn).performClick();
		// 105052: the server waits for the owner; the local row is kept as waiting (state 2), not as a member
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			// Waits only for the row to exist, then checks the state separately. A wrong state
			// therefore fails with a clear message instead of a timeout.
			public Boolean call() { return myGroupRow(SocialSeed.CHECKED_GROUP) != null; }
		}));
		assertEquals(2, myGroupRow(SocialSeed.CHECKED_GROUP).getState());
	}

	/** The app's local row of a group of mine (user_group), or null. */
	private static UserGroup myGroupRow(long groupid) {
		// Each call opens and closes its own adapter, so every poll reads the current rows. The
		// lookup returns null when the user has no row for that group.
		UserGroupAdapter db = new UserGroupAdapter(RuntimeEnvironment.getApplication());
		db.open();
		UserGroup ug = db.queryUserGroupById(groupid);
		db.close();
		return ug;
	}
}
