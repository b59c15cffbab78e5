package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.db.ChatRoomInfoAdapter;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.publish.PublishChat5ConditionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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

/** The find-party screen lists the tag chat rooms (11004, cached); a room opens only once the profile gate passes, then after 11005. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeFindPartyTest {

	public static final long ROOM = 6300001L;

	/** A stand-in seed holding one tag chat room in Beijing (rooms come only from the seed); the server is reset to it. */
	public static void seedRoom() throws Exception {
		File seed = File.createTempFile("home-seed", ".json");
		seed.deleteOnExit();
		String json = "{\"appconstants\":{\"usertag\":" + TestSupport.DEFAULT_USERTAGS + ",\"vusertag\":1},"
				+ "\"rooms\":[{\"roomid\":" + ROOM + ",\"roomname\":\"吃货\",\"logo\":\"\",\"tagid\":\"4\",\"citycode\":\"010\",\"roommaxsize\":50}]}";
		OutputStream out = new FileOutputStream(seed);
		out.write(json.getBytes("UTF-8"));
		out.close();
		System.setProperty("server.seed", seed.getAbsolutePath());
		TestSupport.resetServer();
	}

	/** A filled profile (completeness from its fields) and proofs as the server keeps them after certification (10102), then reloaded (10101). */
	static void certify(long uid) throws Exception {
		Chat5Test.excute(10102, MainActivity_3_0Test.filledProfile().put("prove", "{\"mobile\":1,\"head\":1,\"idcard\":1}"));
		MainActivity_3_0Test.loadOwnProfile(uid);
	}

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		seedRoom();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	private static ListView rooms(HomeFindPartyActivity a) {
		final ListView lv = (ListView) a.findViewById(R.id.ll_room);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		}));
		return lv;
	}

	@Test
	public void roomOpensAfterProfileGate() throws Exception {
		long uid = TestSupport.newLoggedInUser("找派对" + System.nanoTime() % 100000, 1, "abc123");
		MainActivity_3_0Test.loadOwnProfile(uid);

		HomeFindPartyActivity a = Robolectric.buildActivity(HomeFindPartyActivity.class).setup().get();
		ListView lv = rooms(a);
		ChatRoomInfoAdapter cache = new ChatRoomInfoAdapter(RuntimeEnvironment.getApplication());
		cache.open();
		int cached = cache.queryClubInfoList().size();
		cache.close();
		assertEquals(1, cached);

		// a fresh profile is below 80%: the data page opens instead of the room
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent gate = TestSupport.waitForStarted(PublishChat5ConditionActivity.class, 3000);
		assertNotNull(gate);
		assertTrue(gate.getBooleanExtra("isDataCertity", false));

		certify(uid);
		a = Robolectric.buildActivity(HomeFindPartyActivity.class).setup().get();
		lv = rooms(a);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent room = TestSupport.waitForStarted(ChatRoomActivity.class, 5000);
		assertNotNull(room);
		assertEquals(ROOM, room.getLongExtra("roomid", 0));
		assertEquals("吃货", room.getStringExtra("roomname"));
	}
}
