/*
 * Drives the app's unread-comment path against the server started by TestSupport. The app user
 * creates a post through the app's own request bean and waits for its infoid. A second client then
 * comments on that post, which must raise the stored dynamic count to 1. Opening
 * PublishNewDynamicActivity must reset that count to 0 right after setup, and within ten seconds
 * it must list the comment's ReplyInfoEntity in its reply list.
 */
package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A comment on my post (push 10807) counts as unread; the new-comments inbox fetches and shows it and resets the count. */
@RunWith(RobolectricTestRunner.class)
public class PublishNewDynamicActivityTest {

	/**
	 * The second client is kept in a field so down() can close it even when an assertion fails
	 * partway through. It stays null until the test creates it.
	 */
	private TestSupport.Client her;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		if (her != null) her.close();
		TestSupport.logout();
	}

	@Test
	public void commentOnMyPostReachesTheInbox() throws Exception {
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		// A one-element array lets the anonymous handler write the id back. The value 0 means no
		// reply has come yet, which the wait below polls for.
		final long[] infoid = { 0 };
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only a message with what 10804 and arg1 0 carries the new post's id. Any other
				// message leaves the array at 0.
				if (msg.what == 10804 && msg.arg1 == 0) infoid[0] = ((JSONObject) msg.obj).optLong("infoid");
			}
		};
		DynamicInfo info = new DynamicInfo();
		info.setType(0);
		info.setContent("my post");
		info.setCitycode("010");
		((RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest")).createDynamicInfo(info, h);
		// Fails the test if no nonzero id arrives within 10000 ms.
		assertTrue(TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				return infoid[0] != 0;
			}
		}));
		// The count is zeroed after the post exists, so a reading of 1 below can only come from
		// the comment.
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);

		// The nanoTime suffix (0 to 99999) makes it unlikely that repeated runs give two users the
		// same name.
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		// Sends a comment with type 1 on the post whose id was captured above.
		her.call(10806, new JSONObject().put("infoid", infoid[0]).put("type", 1).put("content", "hello there"));
		assertTrue("unread count", TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0) == 1;
			}
		}));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishNewDynamicActivity.class).putExtra("flag", "HomeDynamicView");
		PublishNewDynamicActivity a = Robolectric.buildActivity(PublishNewDynamicActivity.class, i).setup().get();
		// The default here is -1, not 0 as in the wait above, so a missing key fails instead of
		// passing as zero.
		assertEquals(0, SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, -1));
		final ListView list = (ListView) a.findViewById(R.id.reply_listview);
		assertTrue("comment shown", TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Scans every row because the adapter may hold other item types. Only a
				// ReplyInfoEntity with exactly this content counts.
				ListAdapter ad = list.getAdapter();
				for (int k = 0; k < ad.getCount(); k++)
					if (ad.getItem(k) instanceof ReplyInfoEntity && "hello there".equals(((ReplyInfoEntity) ad.getItem(k)).getContent()))
						return true;
				return false;
			}
		}));
		// the inbox then reports the time it read up to (10819), whose reply has its action
		assertTrue(TestSupport.dispatched(10819, 5000));
	}
}
