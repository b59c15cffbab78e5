/*
 * Opens PublishDynamicDetailActivity on a post made by another connected user. It checks what the
 * author receives and what the comment list shows. herPost creates the post through call 10804,
 * and detail builds the screen with the post's infoid and author extras; the app user must be
 * logged in, with loadSelf called, first. Praise and comments go through the screen's buttons and
 * reach the author as 10807 notices. Replies are made by tapping a comment row; row finds drawn
 * rows by writer or text through each row's ReplyInfoEntity tag. The last test lays out and draws
 * the whole screen for a picture post.
 */
package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.latestmessage.ChatFixture;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The post detail loads the post (10803), and its praise and comment (10806) reach the author. */
@RunWith(RobolectricTestRunner.class)
public class PublishDynamicDetailActivityTest {

	private TestSupport.Client her;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		// Closed only when a test created her.
		if (her != null) her.close();
		TestSupport.logout();
	}

	@Test
	public void praiseAndCommentReachTheAuthor() throws Exception {
		long infoid = herPost("detail post");
		long me = TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();

		final PublishDynamicDetailActivity a = detail(infoid);
		assertTrue("post loaded", TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The post's text appearing in the detail view shows the post was fetched.
				return "detail post".equals(((TextView) a.findViewById(R.id.user_dynamic_content)).getText().toString());
			}
		}));

		a.findViewById(R.id.btn_praise).performClick();
		JSONObject praise = her.waitPacket(10807, 10000);
		assertNotNull(praise);
		// A praise notice has type 0 and names the app user as userid.
		assertEquals(0, praise.getInt("type"));
		assertEquals(me, praise.getLong("userid"));

		((EditText) a.findViewById(R.id.user_reply)).setText("nice view");
		a.findViewById(R.id.btn_send_reply).performClick();
		JSONObject comment = her.waitPacket(10807, 10000);
		assertNotNull(comment);
		// A comment notice has type 1 and carries the typed text.
		assertEquals(1, comment.getInt("type"));
		assertEquals("nice view", comment.getString("content"));
		JSONArray comments = her.call(10812, new JSONObject().put("infoid", infoid)).getJSONArray("list");
		// Only the comment is listed by 10812; the earlier praise adds no entry.
		assertEquals(1, comments.length());
	}

	@Test
	public void repliesToACommentNameItsWriter() throws Exception {
		long infoid = herPost("reply post");
		// She comments on her own post first, so there is a comment row to reply to.
		her.call(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "先说一句"));
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		ChatFixture.befriend(her); // her profile is stored with the friend list

		PublishDynamicDetailActivity a = detail(infoid);
		ListView list = (ListView) a.findViewById(R.id.replylistview);
		// The shown reply is her name after "@", then a space, then the text.
		assertEquals("@" + her.username + " 同意", replyTo(a, list, her.uid, "同意"));
		// A second reply to the same comment must name her in the same way.
		assertEquals("@" + her.username + " 好主意", replyTo(a, list, her.uid, "好主意"));
	}

	@Test
	public void commentButtonAfterTappingACommentCommentsOnThePost() throws Exception {
		long infoid = herPost("comment post");
		her.call(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "先说一句"));
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		ChatFixture.befriend(her);

		PublishDynamicDetailActivity a = detail(infoid);
		final ListView list = (ListView) a.findViewById(R.id.replylistview);
		assertTrue(TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() { return row(list, 0, null) != null; }
		}));
		// Tapping her comment first would make the next send a reply to it.
		list.performItemClick(row(list, her.uid, null), 1, 1);
		// btn_comment switches the reply box back to commenting on the post itself.
		a.findViewById(R.id.btn_comment).performClick();
		((EditText) a.findViewById(R.id.user_reply)).setText("大家好");
		a.findViewById(R.id.btn_send_reply).performClick();
		assertTrue(TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() { return row(list, 0, "大家好") != null; }
		}));
		// The row shows the text with no "@" prefix, unlike a reply.
		assertEquals("大家好", ((TextView) row(list, 0, "大家好").findViewById(R.id.user_content)).getText().toString());
	}

	/** She, connected, posts content; its infoid. */
	private long herPost(String content) throws Exception {
		// The time suffix, from 0 to 99999, keeps the name apart from earlier runs.
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		her.connect();
		return her.call(10804, new JSONObject().put("type", 0).put("content", content)
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
	}

	/** The detail screen of her post. */
	private PublishDynamicDetailActivity detail(long infoid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDynamicDetailActivity.class)
				.putExtra("infoid", infoid).putExtra("userid", her.uid).putExtra("username", her.username).putExtra("flag", 2);
		return Robolectric.buildActivity(PublishDynamicDetailActivity.class, i).setup().get();
	}

	/** Taps uid's comment, sends text as a reply; what the reply's row shows. */
	private static String replyTo(PublishDynamicDetailActivity a, final ListView list, long uid, String text) {
		assertTrue(TestSupport.waitUntil(10000, new Callable<Boolean>() {
			// Waits until at least one comment row exists before tapping.
			public Boolean call() { return row(list, 0, null) != null; }
		}));
		// Picks the first row written by uid.
		list.performItemClick(row(list, uid, null), 1, 1);
		((EditText) a.findViewById(R.id.user_reply)).setText(text);
		a.findViewById(R.id.btn_send_reply).performClick();
		final String content = text;
		assertTrue(TestSupport.waitUntil(10000, new Callable<Boolean>() {
			// The wait matches the entity's plain text, while the returned value is what the
			// user_content view shows, which for a reply carries the "@name " prefix.
			public Boolean call() { return row(list, 0, content) != null; }
		}));
		return ((TextView) row(list, 0, text).findViewById(R.id.user_content)).getText().toString();
	}

	/** The drawn row of a comment by uid (any if 0) or with content (any if null); null if none. */
	private static View row(ListView list, long uid, String content) {
		// Position 0 is skipped, and comment rows are read from 1 up; each is built fresh with
		// getView and its tag is cast to ReplyInfoEntity.
		for (int p = 1; p < list.getAdapter().getCount(); p++) {
			View v = list.getAdapter().getView(p, null, list);
			ReplyInfoEntity r = (ReplyInfoEntity) v.getTag();
			// The first row that passes both tests is returned.
			if ((uid == 0 || r.getUserid() == uid) && (content == null || content.equals(r.getContent()))) return v;
		}
		return null;
	}

	@Test
	public void picturePostDrawsInItsDetail() throws Exception {
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		// A type 2 post with two resources, like the feed test's picture post.
		long infoid = her.call(10804, new JSONObject().put("type", 2).put("content", "图片").put("resource", "p1|p1;p2|p2")
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDynamicDetailActivity.class)
				.putExtra("infoid", infoid).putExtra("userid", her.uid).putExtra("username", her.username).putExtra("flag", 2);
		PublishDynamicDetailActivity a = Robolectric.buildActivity(PublishDynamicDetailActivity.class, i).setup().get();
		final GridView photos = (GridView) a.findViewById(R.id.dynamic_gridView);
		assertTrue("photos loaded", TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				// A null adapter keeps the wait going, and the grid must end up holding both
				// photos.
				return photos.getAdapter() != null && photos.getAdapter().getCount() == 2;
			}
		}));
		View root = a.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 360 by 640 and drawn to a bitmap of
		// the same size; the test passes if nothing throws.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		root.draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
	}

	/** The app's own 10101 for itself, which stores the own profile locally as login does. */
	static void loadSelf() {
		final boolean[] done = { false };
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// A message with what 10101 or 1011 ends the wait; both are treated alike.
				if (msg.what == 10101 || msg.what == 1011) done[0] = true;
			}
		};
		try {
			((cn.tornenia.net.request.UserRequest) cn.tornenia.common.ApplicationContext.getBean("userRequest")).getUserInfo(cn.tornenia.common.SysInfo.getUserid(), h);
		} catch (cn.tornenia.net.common.NetworkException e) {
			// Rethrown unchecked, so loadSelf needs no throws clause.
			throw new RuntimeException(e);
		}
		// The wait's result is not asserted; loadSelf returns once the reply comes or the limit
		// passes.
		TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}
}
