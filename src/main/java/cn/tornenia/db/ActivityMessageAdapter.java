/*
 * Stores and reads activity group-chat messages in the activity_chat table through the inherited
 * mDb and BaseAdapter query helpers, keyed by msgid and grouped by activityid. The status column
 * moves from unsent (3) to sent (4) through the finishSendMessage overloads, or to failed (5)
 * through checkMessageSendStatus. queryMessageBefore pages history backwards and marks which
 * messages show a timestamp. deleteMessage also updates the latest-message table when the newest
 * message of an activity is removed, opening LatestMessageAdapter and UserGroupAdapter before use
 * and closing them after.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.NightSeApplication;
import cn.tornenia.entity.LatestMessage;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.activity.ActivityChatEntity;

import java.util.Collections;
import java.util.List;

/**
 * 群聊会话消息表数据库操作类
 * 
 *
 */
public class ActivityMessageAdapter extends BaseAdapter<ActivityChatEntity> {

	/**
	 * Used by the ContentValues updates and deletes; the raw SQL strings spell activity_chat
	 * literally, so renaming the table means changing both.
	 */
	private final String DATABASE_TABLE = "activity_chat";
	
	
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
	public static final long MINTIMEGAP = 60000L; // 一分钟 --与上一条消息间隔达到该值时显示时间
	public static final long MAXTIMEGAP = 300000L;	//五分钟 --与上次显示的时间间隔达到该值时显示时间
	
	public ActivityMessageAdapter(Context ctx) {
		super(ctx);
	}
	
	public void clear() {
		// Removes every row of every activity; the table itself is kept.
		mDb.execSQL("delete from  " + DATABASE_TABLE);
	}
	
	/**
	 * Inserts one row per entity in list order with no surrounding transaction; an empty list
	 * writes nothing.
	 */
	public void saveActivityMessage(List<ActivityChatEntity> chatList) {
		for (ActivityChatEntity chatEntity : chatList) {
			insert(chatEntity);
		}
	}

	public long saveActivityMessage(ActivityChatEntity groupChat) {
		long rowId = 0;
	    rowId = insert(groupChat);
		return rowId;
	}
	
	/**
	 * 完成消息发送
	 * @param msgid
	 * @param sname
	 * @param bname
	 * @return
	 */
	public boolean finishSendMessage(long msgid, String sname, String bname) {

		// Unlike the other overloads this does not read the row first, so status becomes sent
		// whatever it was before; the two names are stored joined by a pipe, e.g. "a" and "b"
		// become "a|b".
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", STATUS_SENTED);
		initialValues.put("content", sname + "|" + bname);

		return mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;
	}
	
	/**
	 * 完成消息发送
	 * @param msgid
	 * @param content
	 * @return
	 */
	public boolean finishSendMessage(long msgid, String content) {

		// Reads the row first so that only an unsent or failed message is promoted to sent; a
		// missing msgid, or a message already sent or received, returns false and changes nothing.
		ActivityChatEntity entity = getChatEntity(msgid);
		
		boolean ret = false;
		
		if (entity != null 
				&& (entity.getStatus() == ActivityMessageAdapter.STATUS_UNSEND || entity.getStatus() == ActivityMessageAdapter.STATUS_SENT_FAILD)) {
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENTED);
			initialValues.put("content", content);

			ret = mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;	
		}
		
		return ret;
		
	}
	
	public synchronized boolean finishSendMessage(long msgid) {

		// Same status guard as the content overload, but content is left untouched; the method is
		// synchronized on this adapter instance.
		ActivityChatEntity entity = getChatEntity(msgid);

		boolean ret = false;
		
		if (entity != null 
				&& (entity.getStatus() == ActivityMessageAdapter.STATUS_UNSEND || entity.getStatus() == ActivityMessageAdapter.STATUS_SENT_FAILD)) {
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENTED);

			ret = mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;	
		}
		
		return ret;
		
	}

	/**
	 * Sets any status value without a guard; returns true only when a row with this msgid exists.
	 */
	public boolean updateMessageStatus(long msgid, int status) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("status", status);

		return mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;
	}

	public boolean updateMessageContent(long msgid, String content) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("content", content);

		return mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;
	}
	
	public boolean checkMessageSendStatus(long _id) {
		ActivityChatEntity entity = getChatEntity(_id);
		
		boolean ret = false;
		
		// Only an unsent message is moved to failed; rows that are sent, failed or received are
		// left alone and false is returned.
		if (entity != null && entity.getStatus() == STATUS_UNSEND ) {
			ContentValues args = new ContentValues();
			args.put("status", STATUS_SENT_FAILD);
			ret = mDb.update(DATABASE_TABLE, args, " msgid = ? ", new String[] {String.valueOf(_id)}) > 0;
		}
		return ret;
	}

	/**
	 * The row is read before the delete; an unknown msgid returns false. The latest row
	 * for the activity is also taken before the delete, to tell whether the deleted message was the
	 * newest.
	 */
	public boolean deleteMessage(long msgid) {
		
		final ActivityChatEntity chatEntity = getChatEntity(msgid);
		if (chatEntity == null) {
			return false;
		}
		final long tuserid = chatEntity.getTuserid();//好友id
		ActivityChatEntity  lastEntity = getLastActivityChatEntity(chatEntity.getActivityid());

		boolean ret;

		ret = mDb.delete(DATABASE_TABLE, "msgid = ?", new String[]{String.valueOf(msgid)}) > 0;
		if (ret) {
			// When the deleted row was the newest, the query is repeated to find the new newest
			// row. That row is written to the latest-message table under the group's name. If the
			// activity has no messages left, its latest-message entry is deleted instead.
			if (lastEntity.getMsgid() == msgid) { //判断是否是最后一条消息
				lastEntity = getLastActivityChatEntity(chatEntity.getActivityid());//取最后一条消息记录
				LatestMessageAdapter lmAdapter = new LatestMessageAdapter(mCtx);
				UserGroupAdapter dbUgAdapter = new UserGroupAdapter(NightSeApplication.getAppContext());
				dbUgAdapter.open();
				UserGroup userGroup = dbUgAdapter.queryUserGroupById(chatEntity.getActivityid());
				dbUgAdapter.close();
				lmAdapter.open();
				if (lastEntity != null) {
					lmAdapter.updateActivityMessage(lastEntity, userGroup.getGroupname());//设置最后一条消息记录
				} else {
					lmAdapter.deleteByCategory(chatEntity.getActivityid(), LatestMessage.CATEGORY_ACTIVITY_CHAT);//删除此群组
				}
				lmAdapter.close();
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * Newest message of an activity by ltime, or null when the activity has no rows.
	 */
	private ActivityChatEntity getLastActivityChatEntity(long activityid) {
		String sql = "select * from activity_chat where activityid=? order by ltime desc";
		ActivityChatEntity  ret = null;
		List<ActivityChatEntity> list = query(sql, new String[] {String.valueOf(activityid)}, ActivityChatEntity.class);
		if (list.size() > 0) {
			ret = list.get(0);
		}
		return ret;
	}

	private ActivityChatEntity getLastChatEntity(long tuserid) {
		String sql = "select * from activity_chat where (tuserid=? or userid=?) order by ltime desc";
		ActivityChatEntity  ret = null;
		List<ActivityChatEntity> list = query(sql, new String[] {String.valueOf(tuserid), String.valueOf(tuserid)}, ActivityChatEntity.class);
		if (list.size() > 0) {
			ret = list.get(0);
		}
		return ret;

	}
	
	/**
	 * True when the activity has at least one row of type 105.
	 */
	public boolean hasSeperateLined(long activityid) {
		String sql = "select * from activity_chat where type =  ? and activityid = ?";
		Cursor mCursor = mDb.rawQuery(sql,  new String [] {String.valueOf(105) ,String.valueOf(activityid)});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0;
	}
	
	public void deleteSeperateLined(long activityid) {
		String sql = "delete from activity_chat where type =  ? and activityid = ?";
		 mDb.execSQL(sql,  new String [] {String.valueOf(105) ,String.valueOf(activityid)});
	}
	
	/**
	 * Deletes the whole message history of one activity; the latest-message table is not touched
	 * here.
	 */
	public void deleteMessageByActivityId(long activityid) {
		
		String sql = "delete from activity_chat where activityid = ? ";
		 mDb.execSQL(sql,  new String [] {String.valueOf(activityid)});
		
	}
	
	/**
	 * Pages backwards by fetching up to limit rows strictly older than before, newest first, then
	 * reversing them so the result is oldest first; a limit of -1 drops the limit clause. With
	 * limit 20, for example, the twenty messages just before the given time come back in reading
	 * order.
	 */
	public List<ActivityChatEntity> queryMessageBefore(long activityid, long before, long limit) {
		
		String sql ;

		if (limit != -1) {
			sql = "select * from activity_chat where activityid = ? and ltime < ?  order by ltime desc limit " + limit;
		} else {
			sql = "select * from activity_chat where activityid = ? and ltime < ?  order by ltime desc";
		}

		List<ActivityChatEntity> ret = query(sql, new String[] {String.valueOf(activityid), String.valueOf(before)}, ActivityChatEntity.class);

		Collections.reverse(ret);

		long showTime = 0L;
		
		for (int i = 0; i < ret.size(); i++) {			
			// Unsent rows are reported as failed in the returned objects only; the table keeps
			// status 3.
			if (ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			if (i == 0) {
				showTime = ret.get(i).getLtime();
				ret.get(i).setShowTime(true);
			} else if (i > 0) {
				// A message shows its time when it comes at least one minute after the previous
				// message, or at least five minutes after the last shown time. With messages every
				// 50000 ms from 0 to 300000, only the first and last show a time: no single gap
				// reaches 60000, but 300000 minus 0 reaches MAXTIMEGAP.
				if (ret.get(i).getLtime() - ret.get(i - 1).getLtime() >= MINTIMEGAP) {
					showTime = ret.get(i).getLtime();
					ret.get(i).setShowTime(true);
				} else if( ret.get(i).getLtime() - showTime >= MAXTIMEGAP ){
					showTime = ret.get(i).getLtime();
					ret.get(i).setShowTime(true);
				} else {
					ret.get(i).setShowTime(false);
				}
			}

			// Every entity also carries the ltime of the latest message at or before it that
			// showed a time.
			ret.get(i).setShowTime(showTime);
		}
		return ret;
	}
	
	/**
	 * Returns the ltime of the single row the grouped query gives for the activity, or 0 when no
	 * row comes back.
	 */
	public long getLastMsgLTime(long activityid) {
		String sql = "select * from activity_chat where activityid=? group by activityid having max(ltime)" ;
		List<ActivityChatEntity> ret = query(sql, new String[]{String.valueOf(activityid)}, ActivityChatEntity.class);
		long ltime = 0;
		if (ret != null && ret.size() > 0) {
			ltime = ret.get(0).getLtime();
		}
		return ltime;
	}

	
	public ActivityChatEntity getChatEntity(long msgid) {

		return queryById(msgid, ActivityChatEntity.class);
	}
	
	/**
	 * Counts rows with status 5 or 3, the same failed and unsent set that queryFailedMsgList
	 * returns.
	 */
	public int queryFailedMsgCount() {
		String sql = "select * from activity_chat where status = 5 or status = 3";
		Cursor mCursor = mDb.rawQuery(sql,  null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;	
	}
	
	
	/**
	 * 查询发送失败的消息列表
	 * @return
	 */
	public List<ActivityChatEntity> queryFailedMsgList() {
		String sql = "select * from activity_chat where status = ? or status = ? ";
		List<ActivityChatEntity> ret = query(sql, new String[]{String.valueOf(STATUS_SENT_FAILD) , String.valueOf(STATUS_UNSEND)}, ActivityChatEntity.class);
		return ret;
	}
}
