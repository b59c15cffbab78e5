package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.LatestMessage;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.chat5.Chat5LatestMessage;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.qiuou.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近消息(消息列表)数据库适配器，表 latest_message。
 * 
 * 每个会话一行：私聊(category 0)以 targetid 为对方用户 id；群组、活动、聊天室等以 abstractid 为
 * 群组/活动/聊天室 id(targetid 同值)，固定条目用 LatestMessage 的负数 id。
 * createtime 为毫秒；type 列存 LatestMessage.TYPE_*，私聊时即消息来源 src(1 为同吧)。
 */
public class LatestMessageAdapter extends BaseAdapter<LatestMessage> {

	private static final String DATABASE_TABLE = "latest_message";

	/**
	 * 消息类型 59：提到了当前用户的消息，只写进最近消息
	 */
	private static final int TYPE_MSG_NOTIFY = ChatEntity.CONTENT_TYPE_MSG_NOTIFY;
	private static final String NOTIFY_AT_ME = "[有人@我]";
	/**
	 * 已读
	 */
	private static final int STATUS_READED = 2;

	public LatestMessageAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 更新私聊会话的最后一条消息
	 * @param tuserid 对方用户id
	 * @param src 消息来源，存入 type 列
	 */
	public void updateChatMessage(long tuserid, ChatEntity chatEntity, int src) {
		ContentValues values = new ContentValues();
		values.put("type", src);
		values.put("targetid", tuserid);
		values.put("content", chatEntity.getSimpleContent(mCtx));
		values.put("createtime", chatEntity.getChatTime().getTime());
		values.put("abstractid", 0);
		values.put("category", LatestMessage.CATEGORY_PRIVATE);
		saveOrUpdateRow(values, "targetid = ? and category = ?",
				new String[] { String.valueOf(tuserid), String.valueOf(LatestMessage.CATEGORY_PRIVATE) });
	}

	public void updateGroupMessage(GroupChatEntity chatEntity, String groupname) {
		String content = chatEntity.getType() == TYPE_MSG_NOTIFY ? chatEntity.getContent() : chatEntity.getSimpleContent(mCtx);
		updateSessionMessage(chatEntity.getGroupid(), LatestMessage.CATEGORY_GROUP, groupname, content,
				chatEntity.getLtime(), chatEntity.getType() == TYPE_MSG_NOTIFY);
	}

	public void updateActivityMessage(ActivityChatEntity chatEntity, String activityname) {
		String content = chatEntity.getType() == TYPE_MSG_NOTIFY ? chatEntity.getContent() : chatEntity.getSimpleContent(mCtx);
		updateSessionMessage(chatEntity.getActivityid(), LatestMessage.CATEGORY_ACTIVITY_CHAT, activityname, content,
				chatEntity.getLtime(), chatEntity.getType() == TYPE_MSG_NOTIFY);
	}

	public void updateChatRoomMessage(ChatRoomEntity chatEntity, String roomname) {
		String content = chatEntity.getType() == TYPE_MSG_NOTIFY ? chatEntity.getContent() : chatEntity.getSimpleContent(mCtx);
		updateSessionMessage(chatEntity.getRoomid(), LatestMessage.CATEGORY_CHAT_ROOM, roomname, content,
				chatEntity.getLtime(), chatEntity.getType() == TYPE_MSG_NOTIFY);
	}

	/**
	 * 俱乐部会话的最后一条消息(类别 1，abstractid 为俱乐部id)
	 */
	public void updateClubMessage(ChatEntity chatEntity, String clubname) {
		updateSessionMessage(chatEntity.getClubid(), LatestMessage.CATEGORY_CLUB, clubname, chatEntity.getSimpleContent(mCtx),
				chatEntity.getLtime(), false);
	}

	/**
	 * 群助手条目(入群申请)：内容为申请说明，createtime 为毫秒
	 */
	public void updateGroupHelperMessage(String content, long createtime) {
		updateSessionMessage(LatestMessage.LATESTMSG_GROUP_HELPER_ID, LatestMessage.CATEGORY_GROUP_HELPER,
				mCtx.getString(R.string.lb_group_masterhelper_title), content, createtime, false);
	}

	/**
	 * 派对邀请条目(类别 3，所有邀请共一条)：内容为邀请说明，createtime 为毫秒
	 */
	public void updateActivityInviteMessage(String content, long createtime) {
		updateSessionMessage(LatestMessage.LATESTMSG_ACTIVITY_ID, LatestMessage.CATEGORY_ACTIVITY_INVITE,
				mCtx.getString(R.string.lb_party_invite_title), content, createtime, false);
	}

	/**
	 * 5点探子助手条目：内容为领取人的名字，createtime 为秒
	 */
	public void updateChat5Msg(Chat5LatestMessage latestMessage) {
		String username = "";
		Cursor mCursor = mDb.rawQuery("select username from user_info where userid = ?",
				new String[] { String.valueOf(latestMessage.getUserid()) });
		if (mCursor.moveToFirst() && !mCursor.isNull(0)) {
			username = mCursor.getString(0);
		}
		mCursor.close();
		updateSessionMessage(LatestMessage.LATESTMSG_REDPACKET_HELPER_ID, LatestMessage.CATEGORY_REDPACKET_HELPER,
				mCtx.getString(R.string.lb_chat5_helper_title), username, latestMessage.getCreatetime() * 1000L, false);
	}

	/**
	 * 写入以 abstractid + category 区分的会话；atMe 为 true 时加上@提醒，否则保留原有提醒
	 */
	private void updateSessionMessage(long abstractid, int category, String abstractname, String content, long createtime,
			boolean atMe) {
		ContentValues values = new ContentValues();
		values.put("type", LatestMessage.TYPE_CHAT_SESSION);
		values.put("targetid", abstractid);
		values.put("content", content);
		values.put("createtime", createtime);
		values.put("abstractid", abstractid);
		values.put("abstractname", abstractname);
		values.put("category", category);
		if (atMe) {
			values.put("notification", NOTIFY_AT_ME);
		}
		saveOrUpdateRow(values, "abstractid = ? and category = ?",
				new String[] { String.valueOf(abstractid), String.valueOf(category) });
	}

	/**
	 * 有则更新，无则插入(未读数从 0 开始)
	 */
	private void saveOrUpdateRow(ContentValues values, String whereClause, String[] whereArgs) {
		if (mDb.update(DATABASE_TABLE, values, whereClause, whereArgs) == 0) {
			values.put("unread", 0);
			mDb.insert(DATABASE_TABLE, null, values);
		}
	}

	/**
	 * 会话的提醒状态：status 为已读(2)时去掉该会话的@提醒
	 */
	public void updateNotifyMessage(long abstractid, int status) {
		if (status == STATUS_READED) {
			ContentValues values = new ContentValues();
			values.put("notification", "");
			mDb.update(DATABASE_TABLE, values, "abstractid = ?", new String[] { String.valueOf(abstractid) });
		}
	}

	public void increaseBuddyUnread(long tuserid) {
		increaseUnread("targetid = ? and category = ?", tuserid, LatestMessage.CATEGORY_PRIVATE);
	}

	public void increaseGroupUnread(long groupid) {
		increaseUnread("abstractid = ? and category = ?", groupid, LatestMessage.CATEGORY_GROUP);
	}

	public void increaseActivityUnread(long activityid) {
		increaseUnread("abstractid = ? and category = ?", activityid, LatestMessage.CATEGORY_ACTIVITY_CHAT);
	}

	public void increaseChatRoomUnread(long roomid) {
		increaseUnread("abstractid = ? and category = ?", roomid, LatestMessage.CATEGORY_CHAT_ROOM);
	}

	private void increaseUnread(String whereClause, long id, int category) {
		mDb.execSQL("update " + DATABASE_TABLE + " set unread = unread + 1 where " + whereClause,
				new Object[] { id, category });
	}

	public void clearBuddyUnread(long tuserid) {
		clearUnread("targetid = ? and category = ?", tuserid, LatestMessage.CATEGORY_PRIVATE);
	}

	public void clearGroupUnread(long groupid) {
		clearUnread("abstractid = ? and category = ?", groupid, LatestMessage.CATEGORY_GROUP);
	}

	public void clearActivityUnread(long activityid) {
		clearUnread("abstractid = ? and category = ?", activityid, LatestMessage.CATEGORY_ACTIVITY_CHAT);
	}

	public void clearClubUnread(long clubid) {
		clearUnread("abstractid = ? and category = ?", clubid, LatestMessage.CATEGORY_CLUB);
	}

	public void clearChatRoomUnread(long roomid) {
		clearUnread("abstractid = ? and category = ?", roomid, LatestMessage.CATEGORY_CHAT_ROOM);
	}

	private void clearUnread(String whereClause, long id, int category) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		mDb.update(DATABASE_TABLE, values, whereClause, new String[] { String.valueOf(id), String.valueOf(category) });
	}

	/**
	 * 所有会话的未读总数
	 */
	public int getTotalUnread() {
		return queryInt("select sum(unread) from " + DATABASE_TABLE, null);
	}

	public int getTotalUnreadByGroupid(long groupid) {
		return getUnread(groupid, LatestMessage.CATEGORY_GROUP);
	}

	public int getTotalUnreadByActivityid(long activityid) {
		return getUnread(activityid, LatestMessage.CATEGORY_ACTIVITY_CHAT);
	}

	public int getTotalUnreadByRoomid(long roomid) {
		return getUnread(roomid, LatestMessage.CATEGORY_CHAT_ROOM);
	}

	private int getUnread(long abstractid, int category) {
		return queryInt("select sum(unread) from " + DATABASE_TABLE + " where abstractid = ? and category = ?",
				new String[] { String.valueOf(abstractid), String.valueOf(category) });
	}

	/**
	 * 没有记录时为 0
	 */
	private int queryInt(String sql, String[] args) {
		int ret = 0;
		Cursor mCursor = mDb.rawQuery(sql, args);
		if (mCursor.moveToFirst()) {
			ret = mCursor.getInt(0);
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 删除与该用户的私聊会话
	 */
	public void deleteByTargetId(long tuserid) {
		mDb.delete(DATABASE_TABLE, "targetid = ? and category = ?",
				new String[] { String.valueOf(tuserid), String.valueOf(LatestMessage.CATEGORY_PRIVATE) });
	}

	public void deleteByCategory(long abstractid, int category) {
		mDb.delete(DATABASE_TABLE, "abstractid = ? and category = ?",
				new String[] { String.valueOf(abstractid), String.valueOf(category) });
	}

	/**
	 * 清空最近消息列表
	 */
	public void clearAllMsg() {
		mDb.delete(DATABASE_TABLE, null, null);
	}

	/**
	 * 全部会话，最新的在前；私聊的对方名字、头像、性别取自 user_info
	 */
	public List<LatestMessageVO> queryLatestMessages() {
		List<LatestMessageVO> ret = new ArrayList<LatestMessageVO>();
		String sql = "select m._id, m.type, m.targetid, m.content, m.createtime, m.abstractid, m.abstractname, m.notification,"
				+ " m.unread, m.category, u.username, u.shead, u.sex from latest_message m left join user_info u"
				+ " on m.category = ? and m.targetid = u.userid order by m.createtime desc";
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(LatestMessage.CATEGORY_PRIVATE) });
		while (mCursor.moveToNext()) {
			LatestMessageVO vo = new LatestMessageVO();
			vo.setId(mCursor.getLong(0));
			vo.setType(mCursor.getInt(1));
			vo.setTargetId(mCursor.getLong(2));
			vo.setContent(mCursor.getString(3));
			vo.setCreateTime(new Date(mCursor.getLong(4)));
			vo.setAbstractid(mCursor.getLong(5));
			vo.setAbstractname(mCursor.getString(6));
			vo.setNotification(mCursor.getString(7));
			vo.setUnread(mCursor.getInt(8));
			vo.setCategory(mCursor.getInt(9));
			vo.setTargetName(mCursor.getString(10));
			vo.setShead(mCursor.getString(11));
			vo.setSex(mCursor.getInt(12));
			ret.add(vo);
		}
		mCursor.close();
		return ret;
	}
}
