package cn.tornenia.view.latestmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.component.BadgeView;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Messages tab (issue 11 job 1): a pushed message makes a row with its unread count and the tab badge; tap, head tap, long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	private TestSupport.Client peer;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		ChatFixture.me("阿杰", 1);
		peer = ChatFixture.peer("小雨", 0);
	}

	@After
	public void down() {
		if (peer != null) peer.close();
		TestSupport.logout();
	}

	@Test
	public void rowFollowsMessagesAndOpensDeletes() throws Exception {
		final MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class).setup().get();
		a.findViewById(R.id.ll_message).performClick();
		TestSupport.idle();
		final ListView list = (ListView) a.findViewById(R.id.msg_list);

		ChatFixture.say(peer, "晚上好");
		assertTrue(ChatFixture.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter().getCount() == 1; }
		}));
		View row = list.getAdapter().getView(0, null, list);
		LatestMessageVO vo = (LatestMessageVO) row.getTag();
		assertEquals(peer.uid, vo.getTargetId());
		assertEquals("1", ((TextView) row.findViewById(R.id.msg_item_unread)).getText().toString());
		assertEquals("晚上好", ((TextView) row.findViewById(R.id.msg_item_content)).getText().toString());
		BadgeView badge = badge(a);
		assertNotNull(badge);
		assertEquals("1", badge.getText().toString());

		// a row opens the chat with that user
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer.uid, chat.getLongExtra("buddyid", 0));

		// the head opens the user's space
		row.findViewById(R.id.msg_item_head).performClick();
		Intent space = TestSupport.waitForStarted(OtherSpaceActivity.class, 2000);
		assertNotNull(space);
		assertEquals(peer.uid, space.getLongExtra("tuserid", 0));

		// a long press deletes the session and its messages
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		TestSupport.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertNull(ChatFixture.session(peer.uid));
		assertTrue(ChatFixture.messages(peer.uid).isEmpty());
	}

	private static BadgeView badge(MainActivity_3_0 a) {
		ViewGroup holder = (ViewGroup) a.findViewById(R.id.ll_message).getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView) return (BadgeView) holder.getChildAt(i);
		}
		return null;
	}
}
