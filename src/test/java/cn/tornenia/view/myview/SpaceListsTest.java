/*
 * Covers the list screens of a user's space against the test server. Attention and blacklist fill
 * from raw commands issued first, and an unfollow empties the stored attention list on the next
 * open. Two quick unblocks both remove their rows, and a stored blocked row shows the default
 * sign. Visitors, impressions and the refund account make a round trip, and an unrated user's
 * impressions show no counts from an earlier user. Setup goes through callAsMe or other clients,
 * and screens are polled until their adapters reach the expected counts.
 */
package cn.tornenia.view.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.myview.adapter.BlackInfoListAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Attention (10220), blacklist (10218), visitors (10129), impressions (10117) and the refund account (10124). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpaceListsTest {

	@After
	public void down() {
		// Logs out after each test so the next one registers and logs in its own user.
		TestSupport.logout();
	}

	@Test
	public void attentionAndBlacklist() throws Exception {
		long me = SpaceFixture.loggedInUser("列表", 1);
		final TestSupport.Client followed = TestSupport.client("被关注", 0);
		final TestSupport.Client blocked = TestSupport.client("被拉黑", 0);
		// doneCode 0 marks success; optInt falls back to -1, so a reply without it fails the
		// check. Type 1 follows the user.
		assertEquals(0, SpaceFixture.callAsMe(10222, new JSONObject().put("userid", me).put("tuserid", followed.uid).put("type", 1)).optInt("doneCode", -1));
		assertEquals(0, SpaceFixture.callAsMe(10209, new JSONObject().put("tuserid", blocked.uid)).optInt("doneCode", -1));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class);
		i.putExtra("tuserid", me);
		// The activity lists the attention of the user given as tuserid, here the logged-in user.
		AttentionActivity att = Robolectric.buildActivity(AttentionActivity.class, i).setup().get();
		final ListView al = (ListView) att.findViewById(R.id.clv_attention_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one entry is expected, and it must be the followed user rather than any
				// row.
				return al.getAdapter().getCount() == 1 && ((AttentionInfo) al.getAdapter().getItem(0)).getUserid() == followed.uid;
			}
		}));

		// The blacklist screen takes no extra and lists the logged-in user's blocks.
		BlockUserListActivity bl = Robolectric.buildActivity(BlockUserListActivity.class).setup().get();
		final ListView blv = (ListView) bl.findViewById(R.id.lv_block_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return blv.getAdapter().getCount() == 1 && ((BlackInfo) blv.getAdapter().getItem(0)).getUserid() == blocked.uid;
			}
		}));
	}

	@Test
	public void unfollowingEveryoneEmptiesTheStoredAttentionList() throws Exception {
		long me = SpaceFixture.loggedInUser("取关", 1);
		TestSupport.Client followed = TestSupport.client("曾关注", 0);
		assertEquals(0, SpaceFixture.callAsMe(10222, new JSONObject().put("userid", me).put("tuserid", followed.uid).put("type", 1)).optInt("doneCode", -1));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("tuserid", me);
		// The first open stores the single followed row on the device.
		final ListView first = (ListView) Robolectric.buildActivity(AttentionActivity.class, i).setup().get().findViewById(R.id.clv_attention_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return first.getAdapter().getCount() == 1; }
		}));

		// unfollowed on the server: the next list replaces the one stored on the device
		assertEquals(0, SpaceFixture.callAsMe(10222, new JSONObject().put("userid", me).put("tuserid", followed.uid).put("type", 0)).optInt("doneCode", -1));
		// Same intent after the type 0 unfollow; the count must fall to 0, so the empty server
		// reply has to replace the stored row rather than be ignored.
		final ListView again = (ListView) Robolectric.buildActivity(AttentionActivity.class, i).setup().get().findViewById(R.id.clv_attention_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return again.getAdapter().getCount() == 0; }
		}));
	}

	@Test
	public void twoUnblocksBeforeTheFirstReplyRemoveBothRows() throws Exception {
		SpaceFixture.loggedInUser("解除", 1);
		// Each name becomes a new client that the logged-in user blocks, giving two rows.
		for (String name : new String[] { "拉黑甲", "拉黑乙" }) {
			assertEquals(0, SpaceFixture.callAsMe(10209, new JSONObject().put("tuserid", TestSupport.client(name, 0).uid)).optInt("doneCode", -1));
		}
		BlockUserListActivity bl = Robolectric.buildActivity(BlockUserListActivity.class).setup().get();
		final ListView blv = (ListView) bl.findViewById(R.id.lv_block_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return blv.getAdapter().getCount() == 2; }
		}));

		// Both unblocks are issued back to back, at positions 0 and 1 of the two-row list, before
		// any reply arrives; the test expects the list to end empty.
		bl.onContextItemSelected(unblockItem(0));
		bl.onContextItemSelected(unblockItem(1));
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return blv.getAdapter().getCount() == 0; }
		}));
	}

	@Test
	public void aStoredBlockedRowFillsTheSignLineItShows() throws Exception {
		long me = SpaceFixture.loggedInUser("签名", 1);
		// One blocked client is enough; the first open stores its row.
		assertEquals(0, SpaceFixture.callAsMe(10209, new JSONObject().put("tuserid", TestSupport.client("拉黑丙", 0).uid)).optInt("doneCode", -1));
		final ListView blv = (ListView) Robolectric.buildActivity(BlockUserListActivity.class).setup().get().findViewById(R.id.lv_block_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return blv.getAdapter().getCount() == 1; }
		}));

		// the next open shows the stored rows first, with the profile part they keep
		UserInfoAdapter db = new UserInfoAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// Reads the rows saved for this user, which are what the next open shows first.
		List<BlackInfo> stored = db.queryUserBlockFriends(me);
		db.close();
		// The adapter is built directly on the stored rows, with -1 as its second argument, and
		// the view for row 0 is taken.
		View row = new BlackInfoListAdapter(RuntimeEnvironment.getApplication(), -1, stored).getView(0, null, blv);
		TextView sign = (TextView) row.findViewById(R.id.buddy_friend_content_tv);
		assertEquals(View.VISIBLE, sign.getVisibility());
		// The blocked client has no sign of its own, so the line must be visible with the default
		// sign text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lb_sign_default), sign.getText().toString());
	}

	/**
	 * Builds a context menu item whose menu info points at the given list position, as a long
	 * press on that row would; the target view is null and the id is 0.
	 */
	private static MenuItem unblockItem(final int position) {
		return new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	@Test
	public void visitorsImpressionsAndRefundAccount() throws Exception {
		final long me = SpaceFixture.loggedInUser("访客", 1);
		final TestSupport.Client visitor = TestSupport.client("来访者", 0);
		// The visitor loading the user's profile is what records the visit listed next.
		assertEquals(0, visitor.call(10101, new JSONObject().put("tuserid", me)).optInt("doneCode", -1));

		// visitors (10129)
		Intent v = new Intent(RuntimeEnvironment.getApplication(), VisitorActivity.class);
		v.putExtra("tuserid", me);
		VisitorActivity va = Robolectric.buildActivity(VisitorActivity.class, v).setup().get();
		final ListView vl = (ListView) va.findViewById(R.id.lv_visitor_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				// One visitor is expected, and it must be the client that loaded the profile.
				return vl.getAdapter().getCount() == 1 && ((UserInfo) vl.getAdapter().getItem(0)).getUserid() == visitor.uid;
			}
		}));

		// impressions: the catalog as the config sync stores it (pref "vimpress"); praise the visitor (10117)
		SharedPreferencesUtility.putString("vimpress", "[{\"tagid\":1,\"tag\":\"靠谱\",\"type\":\"praise\"},{\"tagid\":2,\"tag\":\"话多\",\"type\":\"scoff\"}]");
		// The catalogue is stored before the activity is built, so the activity can read both tags
		// from the preference.
		Intent p = new Intent(RuntimeEnvironment.getApplication(), UserPraiseActivity.class);
		p.putExtra("tuserid", visitor.uid);
		final UserPraiseActivity pa = Robolectric.buildActivity(UserPraiseActivity.class, p).setup().get();
		TestSupport.settle(1000);
		GridView grid = (GridView) pa.findViewById(R.id.users_parise_gridView);
		// Clicking cell 0 selects tag 1, the first catalogue entry.
		grid.performItemClick(null, 0, 0);
		pa.findViewById(R.id.bt_save_users_praise).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return pa.isFinishing();
			}
		}));
		// The visitor asks the server for its own impressions, and tag 1 must be the first of
		// them.
		JSONArray got = visitor.call(10122, new JSONObject()).getJSONArray("list");
		assertEquals(1, got.getJSONObject(0).getInt("tagid"));

		// Alipay refund account (10124)
		SetRefundAccountActivity ra = Robolectric.buildActivity(SetRefundAccountActivity.class).setup().get();
		((EditText) ra.findViewById(R.id.alipay_account)).setText("pay@example.com");
		((android.widget.TextView) ra.findViewById(R.id.alipay_account_name)).setText("张三");
		// Binding finishes the activity once the server has answered.
		ra.findViewById(R.id.bind_alipay_account).performClick();
		final SetRefundAccountActivity r = ra;
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		}));
		assertEquals("pay@example.com", shadowOf(ra).getResultIntent().getStringExtra("alipayAccount"));
		// The result intent returns the account, and command 10123 shows the server stored the
		// same value.
		assertEquals("pay@example.com", SpaceFixture.callAsMe(10123, new JSONObject()).getString("alipayaccount"));
	}

	@Test
	public void anUnratedUserShowsTheCatalogWithoutAnEarlierUsersCounts() throws Exception {
		SpaceFixture.loggedInUser("印象", 1);
		SharedPreferencesUtility.putString("vimpress", "[{\"tagid\":1,\"tag\":\"靠谱\",\"type\":\"praise\"},{\"tagid\":2,\"tag\":\"话多\",\"type\":\"scoff\"}]");
		TestSupport.Client rated = TestSupport.client("被评者", 0), unrated = TestSupport.client("未评者", 0);
		for (String name : new String[] { "评者甲", "评者乙" }) {
			// Two other clients each give the rated user tag 1.
			assertEquals(0, TestSupport.client(name, 1).call(10117, new JSONObject().put("tuserid", rated.uid).put("tagids", "1")).optInt("doneCode", -1));
		}
		// Opened first so that the unrated user, opened afterwards, would show any counts left
		// over from it.
		impressionShown(rated.uid);
		// The unrated user's first cell must read just the tag name.
		assertEquals("靠谱", impressionShown(unrated.uid));
	}

	/** Opens a user's impressions and gives the first cell's text once the query has answered. */
	private static String impressionShown(long tuserid) {
		Intent p = new Intent(RuntimeEnvironment.getApplication(), UserPraiseActivity.class).putExtra("tuserid", tuserid);
		// A new activity is built on each call, so each user's grid loads from its own query.
		final GridView grid = (GridView) Robolectric.buildActivity(UserPraiseActivity.class, p).setup().get().findViewById(R.id.users_parise_gridView);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return grid.getAdapter().getCount() > 0; }
		}));
		// Builds the view for cell 0 and reads its text.
		return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.users_praise_txt)).getText().toString();
	}
}
