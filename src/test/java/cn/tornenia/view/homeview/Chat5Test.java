/*
 * Covers the chat-five flows that open a chat, plus one adapter check. Each test starts with a
 * fresh logged-in user whose own profile is loaded. excute sends one command through the app's
 * WSRequest bean and waits until its handler receives a message. Accepting a listed user in
 * Chat5DetailActivity, and agreeing to a request in Chat5HelperActivity, must each start
 * ChatActivity with the other user's buddyid and issend true. The last test binds a verified user
 * and then a plain user to one recycled row and checks that the verified icon does not carry over.
 */
package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.homeview.adapter.Chat5Adaper;
import cn.tornenia.view.latestmessage.ChatActivity;

import java.util.ArrayList;
import java.util.List;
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

/** Accepting in the chat-five detail, and agreeing in the chat-five helper inbox, open the chat with "issend". */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Chat5Test {

	/**
	 * The app user's id. It is the target of the take-up request and is used to confirm the
	 * session did not change.
	 */
	private long me;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		me = TestSupport.newLoggedInUser("接受" + System.nanoTime() % 100000, 1, "abc123");
		// Loads the user's own profile before any screen opens.
		MainActivity_3_0Test.loadOwnProfile(me);
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	/** One command through the app's own WSRequest; the reply message's obj. */
	static Object excute(int cmd, JSONObject body) throws Exception {
		// These arrays let the anonymous handler hand back the message's obj and a done flag.
		final Object[] got = { null };
		final boolean[] done = { false };
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any message counts as the reply, whatever its what or arg1, and obj may be null.
				got[0] = msg.obj;
				done[0] = true;
			}
		};
		((WSRequest) ApplicationContext.getBean("wsRequest")).excute(new HttpCMParameter("/service/excute", cmd, h, HttpMethod.POST, body));
		// A missing reply fails the calling test within 5000 ms instead of returning null.
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		}));
		return got[0];
	}

	@Test
	@SuppressWarnings("unchecked")
	public void acceptInDetailOpensChatWithIssend() throws Exception {
		TestSupport.Client her = TestSupport.client("约会" + System.nanoTime() % 100000, 0);
		// She posts in city 010 near the point the query below searches.
		her.call(10910, new JSONObject().put("citycode", "010").put("lng", 116.39).put("lat", 39.90).put("sex", 0).put("type", 1).put("purpose", 0));
		// The query asks for sex 0, matching her, and the first page of 20 results.
		List<Chat5UserInfo> list = (List<Chat5UserInfo>) excute(10912, new JSONObject().put("citycode", "010").put("sex", 0)
				.put("lat", 39.90).put("lng", 116.39).put("page", 1).put("count", 20).put("purpose", 0));
		// Expects exactly one result, since the app user posts nothing in this test and was
		// created with sex 1.
		assertEquals(1, list.size());

		// position 0 selects the single entry in the list passed with it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Chat5DetailActivity.class).putExtra("position", 0)
				.putParcelableArrayListExtra("chat5data", new ArrayList<Chat5UserInfo>(list));
		Chat5DetailActivity a = Robolectric.buildActivity(Chat5DetailActivity.class, i).setup().get();
		a.findViewById(R.id.btn_accept).performClick();
		Intent chat = TestSupport.waitForStarted(ChatActivity.class, 3000);
		assertNotNull(chat);
		assertEquals(her.uid, chat.getLongExtra("buddyid", 0));
		assertTrue(chat.getBooleanExtra("issend", false));
		// Accepting also finishes the detail screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void agreeInHelperOpensChatWithIssend() throws Exception {
		// I publish a five-spot post; she takes it up (10913), which reaches my helper inbox (push 10914)
		excute(10910, new JSONObject().put("citycode", "010").put("lng", 116.39).put("lat", 39.90).put("sex", 1).put("type", 1).put("purpose", 0));
		TestSupport.Client her = TestSupport.client("应约" + System.nanoTime() % 100000, 0);
		// She takes up the app user's post by tuserid. doneCode 0 means the server accepted it.
		assertEquals(0, her.call(10913, new JSONObject().put("tuserid", me)).getInt("doneCode"));
		// Gives the resulting push time to reach the app before the helper opens.
		TestSupport.settle(1500);

		Chat5HelperActivity a = Robolectric.buildActivity(Chat5HelperActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_chat5_helper);
		// The helper must list exactly this one request when it opens.
		assertEquals(1, lv.getAdapter().getCount());
		// getView builds the row directly, so its agree button can be clicked without laying out
		// the list.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_agree).performClick();
		Intent chat = TestSupport.waitForStarted(ChatActivity.class, 3000);
		assertNotNull(chat);
		assertEquals(her.uid, chat.getLongExtra("buddyid", 0));
		assertTrue(chat.getBooleanExtra("issend", false));
		// Confirms the session is still the app user after agreeing.
		assertEquals(SysInfo.getUserid(), me);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRecycledRowShowsNoEarlierUsersVerifiedIcons() throws Exception {
		TestSupport.Client verified = TestSupport.client("认证" + System.nanoTime() % 100000, 0);
		TestSupport.Client plain = TestSupport.client("素人" + System.nanoTime() % 100000, 0);
		// The verified client sets all six proof flags to 1, so its row should show the verified
		// icon.
		assertEquals(0, verified.call(10102, new JSONObject().put("prove", "{\"idcard\":1,\"mobile\":1,\"head\":1,\"asset\":1,\"edu\":1,\"vehicle\":1}")).getInt("doneCode"));
		for (TestSupport.Client her : new TestSupport.Client[] { verified, plain }) {
			her.call(10910, new JSONObject().put("citycode", "010").put("lng", 116.39).put("lat", 39.90).put("sex", 0).put("type", 1).put("purpose", 0));
		}
		List<Chat5UserInfo> list = (List<Chat5UserInfo>) excute(10912, new JSONObject().put("citycode", "010").put("sex", 0)
				.put("lat", 39.90).put("lng", 116.39).put("page", 1).put("count", 20).put("purpose", 0));
		// Orders the rows verified first, then plain, whatever order the server returned them in.
		List<Chat5UserInfo> rows = new ArrayList<Chat5UserInfo>();
		for (TestSupport.Client her : new TestSupport.Client[] { verified, plain }) {
			for (Chat5UserInfo u : list) if (u.getUserInfo().getUserid() == her.uid) rows.add(u);
		}
		// Both must be found among the results. Rows for any other users are left out.
		assertEquals(2, rows.size());

		Chat5Adaper adapter = new Chat5Adaper(RuntimeEnvironment.getApplication(), 1);
		adapter.updateData(rows);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		// Row 0 is the verified user, so its identity icon must come from ic_ms_identity_1.
		View row = adapter.getView(0, null, parent);
		ImageView identity = (ImageView) row.findViewById(R.id.iv_identity_state);
		assertEquals(R.drawable.ic_ms_identity_1, shadowOf(identity.getDrawable()).getCreatedFromResId());
		// Passing row back as convertView must return the same view, so identity now refers to the
		// rebound icon.
		assertEquals(row, adapter.getView(1, row, parent));
		// After binding the plain user the icon must differ, which shows the earlier user's icon
		// was replaced.
		assertNotEquals(R.drawable.ic_ms_identity_1, shadowOf(identity.getDrawable()).getCreatedFromResId());
	}
}
