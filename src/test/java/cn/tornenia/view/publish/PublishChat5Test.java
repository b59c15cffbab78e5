/*
 * Checks that a chat-five post published with a picked target tag reaches a user of the other sex,
 * and that the related publish screens can be built. Each test logs in a fresh user, then loadSelf
 * asks the app's UserRequest for that user's own profile and waits for the reply on the main
 * looper, so later screens find the profile stored locally. A second TestSupport client reads the
 * list through request 10912 and looks for the post by the publisher's user id.
 */
package cn.tornenia.view.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.qiuou.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chat five publishing with a picked target tag (10910) shows the post to the other sex; the other publish screens open. */
@RunWith(RobolectricTestRunner.class)
public class PublishChat5Test {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void publishWithTagReachesTheOtherSex() throws Exception {
		// The nanoTime remainder gives each run a different user name.
		final long me = TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		((AccountRequest) ApplicationContext.getBean("accountRequest")).getAppConstants(null);
		assertTrue("user tags from /sys/appconstants", TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesUtility.getString("splash_user_tags", "").length() > 0;
			}
		}));
		PublishChat5Activity a = Robolectric.buildActivity(PublishChat5Activity.class).setup().get();
		TestSupport.idle();
		ViewGroup tags = (ViewGroup) a.findViewById(R.id.fl_mulselect_tag);
		assertTrue("tags of the other sex offered", tags.getChildCount() > 0);
		// Each tag CheckBox carries its UserTags as its view tag; that tag's id is what the
		// published post must carry.
		final String tagid = ((cn.tornenia.entity.UserTags) tags.getChildAt(0).getTag()).getTagid();
		((CheckBox) tags.getChildAt(0)).setChecked(true);
		a.findViewById(R.id.btn_ready).performClick();
		a.findViewById(R.id.btn_ready).performClick();

		final TestSupport.Client her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		// the socket and the stand-in answer without the main looper (which the counter animations keep busy)
		JSONObject post = null;
		// Polls up to 50 times with 200 ms pauses, about 10 seconds, for a post by this user in
		// the list filtered to sex 1, the publisher's sex.
		for (int n = 0; n < 50 && post == null; n++) {
			JSONArray l = her.call(10912, new JSONObject().put("sex", 1)).getJSONArray("list");
			for (int k = 0; k < l.length(); k++)
				if (l.getJSONObject(k).getLong("userid") == me) post = l.getJSONObject(k);
			if (post == null) Thread.sleep(200);
		}
		assertNotNull("five-spot published", post);
		// targettags must equal the single tag that was checked.
		assertEquals(tagid, post.getString("targettags"));
	}

	@Test
	public void otherPublishScreensOpen() throws Exception {
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		assertNotNull(Robolectric.buildActivity(PublishChat5ConditionActivity.class).setup().get().findViewById(R.id.cv_data));
		assertNotNull(Robolectric.buildActivity(PublishChat5TagActivity.class).setup().get());
		assertNotNull(Robolectric.buildActivity(PublishActivity.class).setup().get());
	}

	/** The app's own 10101 for itself, which stores the own profile locally as login does. */
	static void loadSelf() {
		// A one-element array lets the anonymous handler set the flag, because a captured local
		// must be effectively final.
		final boolean[] done = { false };
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Either what value, 10101 or 1011, ends the wait.
				if (msg.what == 10101 || msg.what == 1011) done[0] = true;
			}
		};
		try {
			((cn.tornenia.net.request.UserRequest) cn.tornenia.common.ApplicationContext.getBean("userRequest")).getUserInfo(cn.tornenia.common.SysInfo.getUserid(), h);
		} catch (cn.tornenia.net.common.NetworkException e) {
			// The checked NetworkException is wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
		TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}
}
