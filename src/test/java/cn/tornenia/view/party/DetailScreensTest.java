/*
 * Checks that two list adapters start the detail screens of the current version with the extras
 * those screens read. SocialSeed starts the server with a known party and open group, and the test
 * logs in a new user. The adapters run from a plain Activity so their start calls are caught by
 * waitForStarted. The party path builds the party screen from the caught intent and waits for the
 * party's theme to show; the group path only checks the group id carried in the intent.
 */
package cn.tornenia.view.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.GroupDetailActivity_3_0;
import cn.tornenia.view.group.SocialSeed;
import cn.tornenia.view.myview.adapter.MeViewGroupAdapter;
import cn.tornenia.view.party.adapter.PartyInviteAdapter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Callers of the old GroupDetailActivity / PartyDetailActivity reach the _3_0 screens, which load what they were given. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DetailScreensTest {

	@Before
	public void up() throws Exception {
		SocialSeed.start();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void oldCallersOpenTheFullDetailScreens() throws Exception {
		SocialSeed.newUser("小明", 1);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		// a party invite row opens PartyDetailActivity_3_0, which loads the party (10603)
		ActivityInvite invite = new ActivityInvite();
		invite.setActivityid(SocialSeed.PARTY);
		invite.setActivityname("周末派对");
		// An empty list is enough, since the invite is passed to showDetail directly.
		new PartyInviteAdapter(host, new ArrayList<ActivityInvite>()).showDetail(invite);
		Intent partyIntent = TestSupport.waitForStarted(PartyDetailActivity_3_0.class, 3000);
		assertNotNull(partyIntent);
		// The extra named activityid holds a whole ActivityInfo, so it is cast and its id
		// compared.
		assertEquals(SocialSeed.PARTY, ((ActivityInfo) partyIntent.getSerializableExtra("activityid")).getActivityid());
		final Activity party = Robolectric.buildActivity(PartyDetailActivity_3_0.class, partyIntent).setup().get();
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the theme text equals the party name.
				return "周末派对".equals(((TextView) party.findViewById(R.id.tv_partydetail_theme)).getText().toString());
			}
		}));

		// a group in the space's group list opens GroupDetailActivity_3_0 with the same "groupinfo"
		GroupInfo info = new GroupInfo();
		info.setGroupid(SocialSeed.OPEN_GROUP);
		info.setGroupname("周末球友");
		ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
		groups.add(info);
		// on the user's own list, the logo opens the detail
		UserInfo owner = new UserInfo();
		owner.setUserid(SysInfo.getUserid());
		// The owner id equals the logged-in user, which makes this the user's own list, where the
		// logo tap opens the detail.
		owner.setStatus(1);
		// A FrameLayout serves as parent so the row is inflated with layout params.
		View row = new MeViewGroupAdapter(host, groups, owner).getView(0, null, new FrameLayout(host));
		row.findViewById(R.id.group_listitem_img).performClick();
		Intent groupIntent = TestSupport.waitForStarted(GroupDetailActivity_3_0.class, 3000);
		assertNotNull(groupIntent);
		assertEquals(SocialSeed.OPEN_GROUP, ((GroupInfo) groupIntent.getSerializableExtra("groupinfo")).getGroupid());
	}
}
