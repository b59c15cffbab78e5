package cn.tornenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.BadgeView;
import cn.tornenia.view.dynamic.DynamicFragment;
import cn.tornenia.view.homeview.HomeFragment_3_0;
import cn.tornenia.view.latestmessage.MessageFrament_3_0;
import cn.tornenia.view.myview.MySpaceFragment_3_0;
import cn.tornenia.view.publish.PublishChat5Activity;
import cn.tornenia.view.publish.PublishChat5ConditionActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main shell switches its five tabs, counts unread messages on the badge, the discover tab gates on profile data (a filled one publishes), back goes home. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivity_3_0Test {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		long uid = TestSupport.newLoggedInUser("主页" + System.nanoTime() % 100000, 1, "abc123");
		loadOwnProfile(uid);
	}

	/** The device reports the app's task in front with cls on top (UIHelper.isTopActivity asks when a message arrives). */
	public static void appInFront(Class<?> cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("cn.tornenia.qiuou", cls.getName());
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** As the login chain does: the app constants (user tags, ...) and, by 10101, the user's own profile in the local database. */
	public static void loadOwnProfile(long uid) throws Exception {
		((AccountRequest) ApplicationContext.getBean("accountRequest")).getAppConstants(null);
		TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesUtility.getString("splash_user_tags", "").length() > 0;
			}
		});
		final boolean[] done = { false };
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		};
		((UserRequest) ApplicationContext.getBean("userRequest")).getUserInfo(uid, h);
		TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** The data page's fields a fresh profile lacks, as its screens send them (10102): the completeness goes from 24% to 82%. */
	public static JSONObject filledProfile() throws Exception {
		JSONObject p = new JSONObject().put("sign", "爱运动").put("universityname", "北京大学").put("company", "某公司").put("haunt", "三里屯")
				.put("wants", "1").put("wechat", "wx123");
		for (String k : new String[] { "emotion", "degree", "body", "face", "drink", "smoke", "house", "car", "purpose", "relationship", "opening" })
			p.put(k, 1);
		return p;
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	private static Fragment shown(MainActivity_3_0 a, Class<?> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && !f.isHidden()) return f;
		}
		return null;
	}

	/** Waits for the badge beside the tab (tabId) to show count. */
	private static boolean badge(MainActivity_3_0 a, int tabId, final String count) {
		final View tabView = a.findViewById(tabId);
		return TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup tab = (ViewGroup) tabView.getParent();
				for (int i = 0; i < tab.getChildCount(); i++) {
					View v = tab.getChildAt(i);
					if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE) return count.equals(((BadgeView) v).getText().toString());
				}
				return false;
			}
		});
	}

	@Test
	public void tabsSwitchAndBackGoesHome() throws Exception {
		MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		TestSupport.settle(1000);
		assertNotNull(shown(a, HomeFragment_3_0.class));

		// a private message from another user shows on the message tab's badge (the app's task is in front)
		appInFront(MainActivity_3_0.class);
		TestSupport.Client other = TestSupport.client("来信" + System.nanoTime() % 100000, 0);
		other.call(10211, new JSONObject().put("tuserid", SysInfo.getUserid()).put("type", 0).put("content", "hi"));
		assertTrue(badge(a, R.id.ll_message, "1"));

		a.findViewById(R.id.ll_dynamic).performClick();
		TestSupport.idle();
		assertNotNull(shown(a, DynamicFragment.class));
		assertTrue(shown(a, HomeFragment_3_0.class) == null);

		a.findViewById(R.id.ll_message).performClick();
		TestSupport.idle();
		assertNotNull(shown(a, MessageFrament_3_0.class));

		a.findViewById(R.id.ll_myspace).performClick();
		TestSupport.idle();
		assertNotNull(shown(a, MySpaceFragment_3_0.class));

		a.findViewById(R.id.ll_home).performClick();
		TestSupport.idle();
		assertNotNull(shown(a, HomeFragment_3_0.class));

		// a fresh profile is below 80%: discover opens the data page instead of publishing
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.ll_discover).performClick();
		assertNotNull(TestSupport.waitForStarted(PublishChat5ConditionActivity.class, 3000));

		a.onBackPressed();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void filledProfilePublishesChatFive() throws Exception {
		final JSONObject filled = filledProfile();
		assertEquals(0, TestSupport.reply(10102, new TestSupport.Request() {
			public void send(Handler h) throws Exception {
				((UserRequest) ApplicationContext.getBean("userRequest")).updateUserInfo(filled, h);
			}
		}));
		loadOwnProfile(SysInfo.getUserid());
		MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		TestSupport.settle(500);
		shadowOf(a).clearNextStartedActivities();
		// 80% or more: discover asks the five-spot state (10915) and opens the publish screen
		a.findViewById(R.id.ll_discover).performClick();
		Intent next = TestSupport.waitForStarted(5000);
		assertNotNull(next);
		assertEquals(PublishChat5Activity.class.getName(), next.getComponent().getClassName());
	}

	/** Another user's reply to my dynamic shows on the dynamics tab and its button while the main screen is open. */
	@Test
	public void replyToMyDynamicShowsAtOnce() throws Exception {
		MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		a.findViewById(R.id.ll_dynamic).performClick();
		TestSupport.settle(500);
		final View button = a.findViewById(R.id.btn_unread_dynamicinfo);
		assertEquals(View.GONE, button.getVisibility());

		JSONObject mine = new JSONObject().put("content", "今天打球").put("_uid", SysInfo.getUserid()).put("_tkn", SysInfo.getToken());
		long infoid = TestSupport.http("POST", "/web/service/excute", Collections.singletonMap("_cmdid", "10804"), mine.toString(), null).getLong("infoid");
		TestSupport.Client other = TestSupport.client("评论" + System.nanoTime() % 100000, 0);
		assertEquals(0, other.call(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "加油")).getInt("doneCode"));
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return button.getVisibility() == View.VISIBLE; }
		}));
		assertEquals("您有1条消息", ((android.widget.TextView) button).getText().toString());
		assertTrue(badge(a, R.id.ll_dynamic, "1"));
	}

	/** The server closes my connection (my account connects elsewhere); the app reconnects and a later message arrives. */
	@Test
	public void reconnectsWhileOpen() throws Exception {
		MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		TestSupport.settle(500);
		appInFront(MainActivity_3_0.class);
		TestSupport.Client elsewhere = new TestSupport.Client();
		elsewhere.uid = SysInfo.getUserid();
		elsewhere.token = SysInfo.getToken();
		assertNotNull(elsewhere.connect());
		TestSupport.settle(1000);
		TestSupport.Client other = TestSupport.client("重连" + System.nanoTime() % 100000, 0);
		other.call(10211, new JSONObject().put("tuserid", SysInfo.getUserid()).put("type", 0).put("content", "还在吗"));
		assertTrue(badge(a, R.id.ll_message, "1"));
		elsewhere.close();
	}
}
