package cn.tornenia.view.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.SocialSeed;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: the club group chat sends through ClubRequest.sendMessageInClub (10410) and keeps the row and the session. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClubChatTest {

	@Before
	public void up() throws Exception {
		SocialSeed.start();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void sendInClubChat() throws Exception {
		SocialSeed.newUser("小明", 1);
		Intent intent = new Intent().putExtra("clubid", 5100001L).putExtra("clubname", "夜色吧").putExtra("unreadCount", 0);
		final ClubGroupChatActivity chat = Robolectric.buildActivity(ClubGroupChatActivity.class, intent).setup().resume().get();
		final ListView list = (ListView) chat.findViewById(R.id.group_chat_listview);

		((EditText) chat.findViewById(R.id.et_content)).setText("晚上好");
		chat.findViewById(R.id.btn_add_menu).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && ((ChatEntity) list.getAdapter().getItem(0)).getStatus() == 4;
			}
		}));

		ClubChatAdapter db = new ClubChatAdapter(chat);
		db.open();
		List<ChatEntity> stored = db.queryMessageBefore(5100001L, Long.MAX_VALUE, 10);
		db.close();
		assertEquals(1, stored.size());
		assertEquals("晚上好", stored.get(0).getContent());
		assertEquals(4, stored.get(0).getStatus());

		LatestMessageAdapter lm = new LatestMessageAdapter(chat);
		lm.open();
		LatestMessageVO session = null;
		for (LatestMessageVO vo : lm.queryLatestMessages()) if (vo.getCategory() == 1) session = vo;
		lm.close();
		assertNotNull(session);
		assertEquals(5100001L, session.getAbstractid());
	}
}
