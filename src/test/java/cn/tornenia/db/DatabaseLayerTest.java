/*
 * Exercises the app's SQLite adapters against a per-user database file: user rows, group rows with
 * a partial update, paged group and private messages, the latest-message list with its unread
 * counters and mention mark, and the change of database when the logged-in user changes. setUp
 * drops the cached helper, deletes the files of the two user ids the tests use and sets SysInfo's
 * userid to ME, so each open reaches an empty database for that user. The group, groupMessage and
 * chat helpers build entities tied to GROUP and BUDDY with a chosen ltime, which the ordering and
 * paging assertions rely on.
 */
package cn.tornenia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupInfo;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local database layer, through the app's own adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseLayerTest {

	/**
	 * The logged-in user whose database file the adapters open; BUDDY is the other side of every
	 * chat and GROUP is the only group.
	 */
	private static final long ME = 1001L;
	private static final long BUDDY = 7L;
	private static final long GROUP = 300L;

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Clearing first releases whatever the helper still holds from a previous test before that
		// test's file is deleted.
		DatabaseHelper.clear();
		ctx.deleteDatabase("nightse_" + ME + ".db");
		ctx.deleteDatabase("nightse_2002.db");
		SysInfo.setUserid(ME);
	}

	@After
	public void tearDown() {
		DatabaseHelper.clear();
	}

	@Test
	public void rowInsertedIsReadBackById() {
		UserInfo user = new UserInfo();
		user.setUserid(BUDDY);
		user.setUsername("buddy");
		user.setMobile("13800000000");
		user.setSex(1);
		user.setLat(39.5);
		UserInfoAdapter adapter = new UserInfoAdapter(ctx);
		adapter.open();
		adapter.insert(user);
		UserInfo read = adapter.getUserInfoById(BUDDY);
		adapter.close();

		assertNotNull(read);
		assertEquals("buddy", read.getUsername());
		assertEquals("13800000000", read.getMobile());
		assertEquals(1, read.getSex());
		assertEquals(39.5, read.getLat(), 0.0);
	}

	@Test
	public void saveOrUpdateInSimpleLeavesDetailColumns() {
		IndexAdapter adapter = new IndexAdapter(ctx);
		adapter.open();
		adapter.saveOrUpdate(group("night owls", "old notice"));
		// a list item carries only the simple columns: the notice must survive
		adapter.saveOrUpdate(group("owls", "new notice"), true);
		GroupInfo read = adapter.queryById(GROUP, GroupInfo.class);
		assertEquals("owls", read.getGroupname());
		assertEquals("old notice", read.getNotice());

		// With simple set to false every column is written, so now the notice changes too.
		adapter.saveOrUpdate(group("owls", "new notice"), false);
		read = adapter.queryById(GROUP, GroupInfo.class);
		adapter.close();
		assertEquals("new notice", read.getNotice());
	}

	@Test
	public void messagesArePagedByLtime() {
		GroupMessageAdapter groupAdapter = new GroupMessageAdapter(ctx);
		UserMessageAdapter userAdapter = new UserMessageAdapter(ctx);
		groupAdapter.open();
		userAdapter.open();
		long firstId = 0;
		// Rows get ltimes 100000 to 500000 in steps of 100000; the id of the first group insert is
		// kept only to check that the insert succeeded.
		for (int i = 1; i <= 5; i++) {
			long id = groupAdapter.saveGroupMessage(groupMessage("g" + i, i * 100000L));
			if (i == 1) {
				firstId = id;
			}
			userAdapter.createMessage(chat("u" + i, i * 100000L));
		}
		assertTrue(firstId > 0);

		// the 2 newest before ltime 450000, oldest first
		List<GroupChatEntity> groupPage = groupAdapter.queryMessageBefore(GROUP, 450000L, 2);
		// Of 100000..400000 the two largest are 300000 and 400000, giving g3 then g4;
		// getLastMsgLTime ignores the cutoff and returns the newest, 500000.
		assertEquals(2, groupPage.size());
		assertEquals("g3", groupPage.get(0).getContent());
		assertEquals("g4", groupPage.get(1).getContent());
		assertEquals(500000L, groupAdapter.getLastMsgLTime(GROUP));

		List<ChatEntity> userPage = userAdapter.queryMessageBefore(BUDDY, 450000L, 2);
		assertEquals(2, userPage.size());
		assertEquals("u3", userPage.get(0).getContent());
		assertEquals("u4", userPage.get(1).getContent());
		assertTrue(userPage.get(0).isComeMsg());
		groupAdapter.close();
		userAdapter.close();
	}

	@Test
	public void latestMessageUnreadCountsRiseAndClear() {
		UserInfoAdapter users = new UserInfoAdapter(ctx);
		users.open();
		UserInfo buddy = new UserInfo();
		buddy.setUserid(BUDDY);
		buddy.setUsername("buddy");
		// The buddy is stored first so that the latest-message row can show its name.
		users.saveUsers(buddy);
		users.close();

		LatestMessageAdapter adapter = new LatestMessageAdapter(ctx);
		adapter.open();
		adapter.updateChatMessage(BUDDY, chat("hello", 1000L), 0);
		adapter.increaseBuddyUnread(BUDDY);
		adapter.increaseBuddyUnread(BUDDY);
		adapter.updateGroupMessage(groupMessage("hi all", 2000L), "owls");
		adapter.increaseGroupUnread(GROUP);
		// Two buddy increments plus one group increment make 3; the by-group count sees only the
		// group's 1.
		assertEquals(3, adapter.getTotalUnread());
		assertEquals(1, adapter.getTotalUnreadByGroupid(GROUP));

		List<LatestMessageVO> list = adapter.queryLatestMessages();
		assertEquals(2, list.size());
		// newest first
		assertEquals(2, list.get(0).getCategory());
		// The group row (ltime 2000) comes before the chat row (ltime 1000); category 2 marks a
		// group row and 0 a buddy row.
		assertEquals("owls", list.get(0).getAbstractname());
		assertEquals(0, list.get(1).getCategory());
		assertEquals("buddy", list.get(1).getTargetName());
		assertEquals("hello", list.get(1).getContent());
		assertEquals(2, list.get(1).getUnread());

		// a message naming the user marks the group row until it is read
		GroupChatEntity mention = groupMessage("@me look", 3000L);
		// Setting type 59 is what makes updateGroupMessage set the notification mark checked
		// below.
		mention.setType(59);
		adapter.updateGroupMessage(mention, "owls");
		assertFalse(adapter.queryLatestMessages().get(0).getNotification().isEmpty());
		adapter.updateNotifyMessage(GROUP, 2);
		assertTrue(adapter.queryLatestMessages().get(0).getNotification().isEmpty());

		// Clearing the buddy leaves the group's 1 unread; deleting the group row by id and
		// category 2 then leaves 0.
		adapter.clearBuddyUnread(BUDDY);
		assertEquals(1, adapter.getTotalUnread());
		adapter.deleteByCategory(GROUP, 2);
		assertEquals(0, adapter.getTotalUnread());
		adapter.close();
	}

	@Test
	public void logoutClearClosesTheUsersDatabase() {
		LatestMessageAdapter adapter = new LatestMessageAdapter(ctx);
		adapter.open();
		adapter.updateChatMessage(BUDDY, chat("hello", 1000L), 0);
		adapter.close();

		// logout (SysInfo.destory): userid 0, then DatabaseHelper.clear(); another user logs in
		SysInfo.setUserid(0);
		// Clear before each change of user so that the next open reaches the database of the
		// userid now set; user 2002's file was deleted in setUp, so its list is empty.
		DatabaseHelper.clear();
		SysInfo.setUserid(2002L);
		adapter.open();
		assertEquals(0, adapter.queryLatestMessages().size());
		adapter.close();

		// the first user's messages are back at their next login
		DatabaseHelper.clear();
		SysInfo.setUserid(ME);
		adapter.open();
		// ME's file still holds the one chat row written at the start of this test.
		assertEquals(1, adapter.queryLatestMessages().size());
		adapter.close();
	}

	private static GroupInfo group(String name, String notice) {
		GroupInfo info = new GroupInfo();
		info.setGroupid(GROUP);
		info.setGroupname(name);
		info.setNotice(notice);
		return info;
	}

	/**
	 * Every group message is sent by BUDDY into GROUP with type 0 and status 1; only the content
	 * and ltime vary.
	 */
	private static GroupChatEntity groupMessage(String content, long ltime) {
		GroupChatEntity entity = new GroupChatEntity();
		entity.setGroupid(GROUP);
		entity.setUserid(BUDDY);
		entity.setContent(content);
		entity.setType(0);
		entity.setStatus(1);
		entity.setLtime(ltime);
		return entity;
	}

	private static ChatEntity chat(String content, long ltime) {
		ChatEntity entity = new ChatEntity();
		entity.setTargetUserId(BUDDY);
		entity.setComeMsg(true);
		entity.setContent(content);
		entity.setContentType(ChatEntity.CONTENT_TYPE_TXT);
		entity.setChatTime(new Date(ltime));
		entity.setLtime(ltime);
		return entity;
	}
}
