/*
 * Runs a party chat between the logged-in app user and a second client, both signed up for the
 * seeded party. The app user signs up through ActivityRequest and the other client through command
 * 10605 on its own connection. The chat screen is built, resumed and put in front through
 * SocialSeed before any packet is exchanged. A message sent from the screen must reach the other
 * client as 10615, and one sent by that client as 10614 must show as the last of two rows. down
 * closes the client before logging out.
 */
package cn.tornenia.view.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.SocialSeed;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Two people signed up for a party chat in it (10614 out, 10615 in). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PartyChatTest {

	private TestSupport.Client other;

	@Before
	public void up() throws Exception {
		SocialSeed.start();
	}

	@After
	public void down() {
		if (other != null) other.close();
		TestSupport.logout();
	}

	@Test
	public void twoSignedUpMembersChat() throws Exception {
		// The two users sign up with different mobiles: the app user through the free sign-up
		// call, the other client through 10605.
		SocialSeed.newUser("小明", 1);
		((ActivityRequest) ApplicationContext.getBean("activityRequest")).takePartInActivityPayForFree(SocialSeed.PARTY, "13900000000");
		other = TestSupport.client("小红", 0);
		// Connected before sending or waiting for packets, since both use this connection.
		other.connect();
		assertEquals(0, other.call(10605, new JSONObject().put("activityid", SocialSeed.PARTY).put("mobile", "13900000001")).optInt("doneCode", -1));

		Intent intent = new Intent().putExtra("activityid", SocialSeed.PARTY).putExtra("activityname", "周末派对");
		// resume() after setup, together with inFront, makes the screen the shown one when packets
		// arrive.
		PartyChatActivity chat = Robolectric.buildActivity(PartyChatActivity.class, intent).setup().resume().get();
		SocialSeed.inFront(chat);
		final ListView list = (ListView) chat.findViewById(R.id.group_chat_listview);

		((EditText) chat.findViewById(R.id.et_content)).setText("派对见");
		// btn_add_menu sends the typed text.
		chat.findViewById(R.id.btn_add_menu).performClick();
		JSONObject got = other.waitPacket(10615, 5000);
		assertNotNull(got);
		// The content travels in the escaped form that unicode2UTF turns back; the reply below is
		// built with UTF2Unicode the same way.
		assertEquals("派对见", UserHelper.unicode2UTF(got.getString("content")));

		long now = System.currentTimeMillis();
		// time is the moment in seconds and ltime the same moment in milliseconds.
		other.send(10614, new JSONObject().put("activityid", SocialSeed.PARTY).put("type", 0)
				.put("content", UserHelper.UTF2Unicode("好的")).put("username", UserHelper.UTF2Unicode("小红"))
				.put("sex", 0).put("time", now / 1000).put("ltime", now));
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				int n = list.getAdapter().getCount();
				// Exactly two rows, the own message and the reply, with the reply last.
				return n == 2 && "好的".equals(((ActivityChatEntity) list.getAdapter().getItem(n - 1)).getContent());
			}
		}));
	}
}
