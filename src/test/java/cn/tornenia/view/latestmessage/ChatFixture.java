package cn.tornenia.view.latestmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.net.request.IMRequest;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Chat-test steps on top of TestSupport: own profile stored, friends made, stored rows read back. */
public final class ChatFixture {
	private ChatFixture() {}

	private static int names = (int) (System.nanoTime() % 100000);

	/** Nicknames are unique on the stand-in, whose state outlives one test. */
	private static String unique(String name) {
		return name + (++names);
	}

	public interface Request extends TestSupport.Request {
	}

	/** Runs one app request with a main-looper handler and waits for reply what (or 1011); returns arg1. */
	public static int reply(int what, Request r) throws Exception {
		return TestSupport.reply(what, r);
	}

	/** The device reports the app's task in front (what UIHelper.isTopActivity asks when a message arrives). */
	public static void foreground() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("cn.tornenia.qiuou", "cn.tornenia.view.MainActivity_3_0");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The app's user, logged in and connected, with its own profile fetched (10101) as the login does. */
	public static long me(String name, int sex) throws Exception {
		foreground();
		return TestSupport.newLoggedInUser(unique(name), sex, "abc123");
	}

	/** A second user on its own socket. */
	public static TestSupport.Client peer(String name, int sex) throws Exception {
		TestSupport.Client c = TestSupport.client(unique(name), sex);
		c.connect();
		return c;
	}

	/** Makes c the app user's friend on the stand-in (c accepts) and reloads the app's friend list (10201). */
	public static void befriend(TestSupport.Client c) throws Exception {
		c.call(10205, new JSONObject().put("tuserid", SysInfo.getUserid()));
		int code = reply(10201, new Request() {
			public void send(Handler h) throws Exception {
				((IMRequest) ApplicationContext.getBean("imRequest")).queryFriendList(h);
			}
		});
		if (code != 0) throw new IllegalStateException("10201 " + code);
	}

	/** c sends a private text message to the app user over its socket (10211). */
	public static void say(TestSupport.Client c, String text) throws Exception {
		long now = System.currentTimeMillis();
		c.send(10211, new JSONObject().put("tuserid", SysInfo.getUserid()).put("type", 0).put("content", text)
				.put("username", c.username).put("time", now / 1000).put("ltime", now).put("src", 0));
	}

	/** The stored private messages with peer, oldest first. */
	public static List<ChatEntity> messages(long peer) {
		UserMessageAdapter a = new UserMessageAdapter(null);
		a.open();
		List<ChatEntity> l = a.queryMessageBefore(peer, System.currentTimeMillis() + 60000, 50);
		a.close();
		return l;
	}

	/** The stored status of one message row (3 sending, 4 sent, 5 failed). */
	public static int status(long rowId) {
		UserMessageAdapter a = new UserMessageAdapter(null);
		a.open();
		ChatEntity e = a.getChatEntity(rowId);
		a.close();
		return e == null ? -1 : e.getStatus();
	}

	public static ChatEntity last(long peer) {
		List<ChatEntity> l = messages(peer);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The message list's summary row for a private chat with peer, or null. */
	public static LatestMessageVO session(long peer) {
		LatestMessageAdapter a = new LatestMessageAdapter(null);
		a.open();
		List<LatestMessageVO> l = a.queryLatestMessages();
		a.close();
		for (LatestMessageVO vo : l) {
			if (vo.getCategory() == 0 && vo.getTargetId() == peer) return vo;
		}
		return null;
	}

	public static boolean waitFor(long millis, Callable<Boolean> cond) {
		return TestSupport.waitUntil(millis, cond);
	}
}
