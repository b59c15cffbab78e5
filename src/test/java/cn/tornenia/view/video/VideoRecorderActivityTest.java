/*
 * Checks that a recording moves on to the preview, which uploads clip and cover and publishes a
 * video post that another user can then read in the feed. recordAndPreview drives the recorder,
 * captures the preview intent it starts and builds the preview from it; loadSelf first stores the
 * user's own profile, as login does. The second test cuts the socket before the first commit and
 * reconnects before the second, so the retry must finish without recording again.
 */
package cn.tornenia.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.qiuou.R;

import java.io.File;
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

/** A recording goes on to the preview, which uploads clip and cover and publishes a video dynamic (10804). */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void recordPreviewAndPublish() throws Exception {
		final long me = TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		// The profile must be stored before the preview publishes.
		loadSelf();
		final VideoPreviewActivity preview = recordAndPreview();
		((EditText) preview.findViewById(R.id.video_desc_text)).setText("my video");
		preview.findViewById(R.id.commit_video).performClick();
		assertTrue("published", TestSupport.waitUntil(20000, new Callable<Boolean>() {
			public Boolean call() {
				return preview.isFinishing();
			}
		}));

		TestSupport.Client her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		// Another user of sex 0 reads page 1 of the feed (20 entries) filtered to sex 1, the
		// publisher's sex.
		JSONArray feed = her.call(10801, new JSONObject().put("sex", 1).put("page", 1).put("count", 20)).getJSONArray("list");
		JSONObject post = null;
		for (int k = 0; k < feed.length(); k++)
			if (feed.getJSONObject(k).getLong("userid") == me) post = feed.getJSONObject(k);
		assertNotNull(post);
		assertEquals(4, post.getInt("type"));
		assertEquals("my video", post.getString("content"));
		// resource must be two word tokens joined by "|", such as "a1|b2"; the assert message
		// shows the real value on failure.
		assertTrue(post.getString("resource"), post.getString("resource").matches("\\w+\\|\\w+"));
	}

	/** A publish that can't go out (no connection) keeps the uploaded files, so publishing again once connected works. */
	@Test
	public void publishAgainAfterTheConnectionCameBack() throws Exception {
		TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();
		final VideoPreviewActivity preview = recordAndPreview();
		// Destroying the socket handler cuts the connection, so the commit cannot be sent.
		SysInfo.getSocketHandler().destroy();
		preview.findViewById(R.id.commit_video).performClick();
		final String offline = preview.getString(R.string.network_disabled);
		assertTrue("told the network is off", TestSupport.waitUntil(20000, new Callable<Boolean>() {
			public Boolean call() {
				return offline.equals(TestSupport.latestToast());
			}
		}));
		// connect returns 0 on success; the second commit then reuses the files already uploaded
		// and must finish.
		assertEquals(0, TestSupport.connect());
		preview.findViewById(R.id.commit_video).performClick();
		assertTrue("published", TestSupport.waitUntil(20000, new Callable<Boolean>() {
			public Boolean call() {
				return preview.isFinishing();
			}
		}));
	}

	/** Records through VideoRecorderActivity and opens the preview it starts. */
	static VideoPreviewActivity recordAndPreview() {
		VideoRecorderActivity rec = Robolectric.buildActivity(VideoRecorderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoRecorderActivity.class)).setup().get();
		rec.findViewById(R.id.btn_video_recorder_record).performClick();
		rec.findViewById(R.id.btn_video_recorder_record).performClick();
		// After the second click on the record button, the preview must have been started within
		// 2000.
		Intent next = TestSupport.waitForStarted(VideoPreviewActivity.class, 2000);
		assertNotNull("preview opened", next);
		assertTrue(new File(next.getStringExtra("path")).isFile());
		// A default of -1 tells a missing extra apart from the 0 the recorder sends.
		assertEquals(0, next.getIntExtra("from", -1));
		VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, next).setup().get();
		// The preview offers frames from the clip for picking a cover.
		assertTrue("cover frames offered", ((GridView) preview.findViewById(R.id.grid_video_images)).getAdapter().getCount() > 0);
		return preview;
	}

	/** The app's own 10101 for itself, which stores the own profile locally as login does. */
	static void loadSelf() {
		// A one-element array lets the anonymous handler set the flag, since a captured local must
		// be effectively final; either 10101 or 1011 ends the wait.
		final boolean[] done = { false };
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 10101 || msg.what == 1011) done[0] = true;
			}
		};
		try {
			((cn.tornenia.net.request.UserRequest) cn.tornenia.common.ApplicationContext.getBean("userRequest")).getUserInfo(cn.tornenia.common.SysInfo.getUserid(), h);
		} catch (cn.tornenia.net.common.NetworkException e) {
			throw new RuntimeException(e);
		}
		TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}
}
