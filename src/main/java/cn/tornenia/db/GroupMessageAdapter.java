package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.group.GroupChatEntity;

import java.util.Collections;
import java.util.List;

/**
 * 群组聊天消息表数据库操作类，表 group_chat
 */
public class GroupMessageAdapter extends BaseAdapter<GroupChatEntity> {

	private final String DATABASE_TABLE = "group_chat";

	/*
	 * 已读
	 * */
	public static final int STATUS_READED = 2;
	/**
	 *未读
	 */
	public static final int STATUS_UNREAD = 1;
	/**
	 *还未发送
	 */
	public static final int STATUS_UNSEND = 3;
	/**
	 * 消息发送成功
	 */
	public static final int STATUS_SENTED = 4;
	/**
	 * 消息发送失败
	 */
	public static final int STATUS_SENT_FAILD = 5;
	/**
	 * 与上一条消息间隔达到该值时显示时间
	 */
	public static final long MINTIMEGAP = 60000L;
	/**
	 * 与上次显示的时间间隔达到该值时显示时间
	 */
	public static final long MAXTIMEGAP = 300000L;

	public GroupMessageAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * @return 新消息的 msgid
	 */
	public long saveGroupMessage(GroupChatEntity groupChat) {
		return insert(groupChat);
	}

	/**
	 * 完成消息发送：未发送或发送失败的消息改为已发送，并写入新内容
	 */
	public boolean finishSendMessage(long msgid, String content) {
		GroupChatEntity entity = getChatEntity(msgid);
		boolean ret = false;
		if (entity != null
				&& (entity.getStatus() == STATUS_UNSEND || entity.getStatus() == STATUS_SENT_FAILD)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENTED);
			initialValues.put("content", content);
			ret = mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;
		}
		return ret;
	}

	/**
	 * 完成消息发送：未发送或发送失败的消息改为已发送
	 */
	public synchronized boolean finishSendMessage(long msgid) {
		GroupChatEntity entity = getChatEntity(msgid);
		boolean ret = false;
		if (entity != null
				&& (entity.getStatus() == STATUS_UNSEND || entity.getStatus() == STATUS_SENT_FAILD)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENTED);
			ret = mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;
		}
		return ret;
	}

	public boolean updateMessageStatus(long msgid, int status) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", status);
		return mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;
	}

	/**
	 * 是否已有未读分隔线(类型 105)
	 */
	public boolean hasSeperateLined(long groupid) {
		String sql = "select * from group_chat where type = ? and groupid = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(105), String.valueOf(groupid)});
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0;
	}

	public void deleteSeperateLined(long groupid) {
		mDb.execSQL("delete from group_chat where type = ? and groupid = ?", new String[] {String.valueOf(105), String.valueOf(groupid)});
	}

	public void deleteMessageByGroupId(long groupid) {
		mDb.execSQL("delete from group_chat where groupid = ?", new String[] {String.valueOf(groupid)});
	}

	/**
	 * 取 ltime 早于 before 的最近 limit 条消息(limit 为 -1 时不限)，按时间升序返回并标出要显示时间的消息
	 */
	public List<GroupChatEntity> queryMessageBefore(long groupid, long before, long limit) {
		String sql;
		if (limit != -1) {
			sql = "select * from group_chat where groupid = ? and ltime < ? order by ltime desc limit " + limit;
		} else {
			sql = "select * from group_chat where groupid = ? and ltime < ? order by ltime desc";
		}
		List<GroupChatEntity> ret = query(sql, new String[] {String.valueOf(groupid), String.valueOf(before)}, GroupChatEntity.class);
		Collections.reverse(ret);

		long showTime = 0L;
		for (int i = 0; i < ret.size(); i++) {
			// 未发送的消息显示为发送失败(只改返回的对象)
			if (ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			if (i == 0) {
				showTime = ret.get(i).getLtime();
				ret.get(i).setShowTime(true);
			} else if (ret.get(i).getLtime() - ret.get(i - 1).getLtime() >= MINTIMEGAP) {
				showTime = ret.get(i).getLtime();
				ret.get(i).setShowTime(true);
			} else if (ret.get(i).getLtime() - showTime >= MAXTIMEGAP) {
				showTime = ret.get(i).getLtime();
				ret.get(i).setShowTime(true);
			} else {
				ret.get(i).setShowTime(false);
			}
			ret.get(i).setShowTime(showTime);
		}
		return ret;
	}

	/**
	 * 该群最后一条消息的 ltime，没有消息时为 0
	 */
	public long getLastMsgLTime(long groupid) {
		String sql = "select max(ltime) from group_chat where groupid = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(groupid)});
		long ltime = 0;
		if (mCursor.moveToFirst()) {
			ltime = mCursor.getLong(0);
		}
		mCursor.close();
		return ltime;
	}

	public GroupChatEntity getChatEntity(long msgid) {
		return queryById(msgid, GroupChatEntity.class);
	}
}
