package cn.tornenia.view.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 8: the attention list (10220) and the blacklist (10218) show what the stand-in holds. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpaceListsTest {

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void attentionAndBlacklist() throws Exception {
		long me = SpaceFixture.loggedInUser("列表", 1);
		final TestSupport.Client followed = TestSupport.client("被关注", 0);
		final TestSupport.Client blocked = TestSupport.client("被拉黑", 0);
		assertEquals(0, SpaceFixture.callAsMe(10222, new JSONObject().put("userid", me).put("tuserid", followed.uid).put("type", 1)).optInt("doneCode", -1));
		assertEquals(0, SpaceFixture.callAsMe(10209, new JSONObject().put("tuserid", blocked.uid)).optInt("doneCode", -1));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class);
		i.putExtra("tuserid", me);
		AttentionActivity att = Robolectric.buildActivity(AttentionActivity.class, i).setup().get();
		final ListView al = (ListView) att.findViewById(R.id.clv_attention_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return al.getAdapter().getCount() == 1 && ((AttentionInfo) al.getAdapter().getItem(0)).getUserid() == followed.uid;
			}
		}));

		BlockUserListActivity bl = Robolectric.buildActivity(BlockUserListActivity.class).setup().get();
		final ListView blv = (ListView) bl.findViewById(R.id.lv_block_list);
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return blv.getAdapter().getCount() == 1 && ((BlackInfo) blv.getAdapter().getItem(0)).getUserid() == blocked.uid;
			}
		}));
	}
}
