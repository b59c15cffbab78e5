package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import cn.tornenia.TestSupport;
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
import org.robolectric.RuntimeEnvironment;

/** Job 3: the post detail loads the post (10803), and its praise and comment (10806) reach the author. */
@RunWith(RobolectricTestRunner.class)
public class PublishDynamicDetailActivityTest {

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
	public void praiseAndCommentReachTheAuthor() throws Exception {
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		her.connect();
		long infoid = her.call(10804, new JSONObject().put("type", 0).put("content", "detail post")
				.put("lat", 39.9).put("lng", 116.4).put("citycode", "010")).getLong("infoid");
		long me = TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		loadSelf();

		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDynamicDetailActivity.class)
				.putExtra("infoid", infoid).putExtra("userid", her.uid).putExtra("username", her.username).putExtra("flag", 2);
		final PublishDynamicDetailActivity a = Robolectric.buildActivity(PublishDynamicDetailActivity.class, i).setup().get();
		assertTrue("post loaded", TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() {
				return "detail post".equals(((TextView) a.findViewById(R.id.user_dynamic_content)).getText().toString());
			}
		}));

		a.findViewById(R.id.btn_praise).performClick();
		JSONObject praise = her.waitPacket(10807, 10000);
		assertNotNull(praise);
		assertEquals(0, praise.getInt("type"));
		assertEquals(me, praise.getLong("userid"));

		((EditText) a.findViewById(R.id.user_reply)).setText("nice view");
		a.findViewById(R.id.btn_send_reply).performClick();
		JSONObject comment = her.waitPacket(10807, 10000);
		assertNotNull(comment);
		assertEquals(1, comment.getInt("type"));
		assertEquals("nice view", comment.getString("content"));
		JSONArray comments = her.call(10812, new JSONObject().put("infoid", infoid)).getJSONArray("list");
		assertEquals(1, comments.length());
	}

	@Test
	public void picturePostDrawsInItsDetail() throws Exception {
		her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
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
				return photos.getAdapter() != null && photos.getAdapter().getCount() == 2;
			}
		}));
		View root = a.getWindow().getDecorView();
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
