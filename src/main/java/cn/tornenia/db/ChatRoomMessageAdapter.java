/*
 * Stores and reads chat-room messages in the chat_room table through the inherited mDb and
 * BaseAdapter helpers, keyed by msgid and grouped by roomid. The status column moves from unsent
 * (3) to sent (4) through the finishSendMessage overloads, or to failed (5) through
 * checkMessageSendStatus. queryMessageBefore pages history backwards while marking which messages
 * show a timestamp. Unlike the activity adapter, deleting a message here touches no other table.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.find.ChatRoomEntity;

import java.util.Collections;
import java.util.List;

/**
 * 聊天室消息表数据库操作类
 * 
 *
 */
public class ChatRoomMessageAdapter extends BaseAdapter<ChatRoomEntity> {

	private final String DATABASE_TABLE = "chat_room";
	
	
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
	
	public ChatRoomMessageAdapter(Context ctx) {
		super(ctx);
	}
	
	public void clear() {
		mDb.execSQL("delete from " + DATABASE_TABLE);
	}

	public long saveMessage(ChatRoomEntity groupChat) {
		long rowId = 0;
		// The single insert runs inside a transaction that is marked successful before it ends, so
		// it commits.
		mDb.beginTransaction();
	    rowId = insert(groupChat);

	    mDb.setTransactionSuccessful();
	    mDb.endTransaction();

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

		// Does not read the row first, so status becomes sent whatever it was before; the names
		// are stored as sname|bname.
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

		// Only an unsent or failed message is promoted to sent and given the new content;
		// otherwise the method returns false and changes nothing.
		ChatRoomEntity entity = getChatEntity(msgid);
		
		boolean ret = false;
		
		if (entity != null 
				&& (entity.getStatus() == ChatRoomMessageAdapter.STATUS_UNSEND || entity.getStatus() == ChatRoomMessageAdapter.STATUS_SENT_FAILD)) {
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENTED);
			initialValues.put("content", content);

			ret = mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;	
		}
		
		return ret;
		
	}
	
	public synchronized boolean finishSendMessage(long msgid) {

		// Same guard but content is not touched; the method is synchronized on this adapter
		// instance.
		ChatRoomEntity entity = getChatEntity(msgid);

		boolean ret = false;
		
		if (entity != null 
				&& (entity.getStatus() == ChatRoomMessageAdapter.STATUS_UNSEND || entity.getStatus() == ChatRoomMessageAdapter.STATUS_SENT_FAILD)) {
			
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

	public boolean updateMessageContent(long msgid, String content) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("content", content);

		return mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[]{String.valueOf(msgid)}) > 0;
	}
	
	public boolean checkMessageSendStatus(long _id) {
		ChatRoomEntity entity = getChatEntity(_id);
		
		boolean ret = false;
		
		// Only an unsent message becomes failed; any other status returns false and leaves the row
		// unchanged.
		if (entity != null && entity.getStatus() == STATUS_UNSEND ) {
			ContentValues args = new ContentValues();
			args.put("status", STATUS_SENT_FAILD);
			ret = mDb.update(DATABASE_TABLE, args, " msgid = ? ", new String[] {String.valueOf(_id)}) > 0;
		}
		return ret;
	}

	/**
	 * Returns true when a row with this msgid was deleted; the result is boxed as Boolean.
	 */
	public Boolean deleteMessage(long msgid) {

		return mDb.delete(DATABASE_TABLE, "msgid = ?", new String[]{String.valueOf(msgid)}) > 0;
	}
	
	/**
	 * True when the room has at least one row of type 105.
	 */
	public boolean hasSeperateLined(long roomid) {
		String sql = "select * from chat_room where type =  ? and roomid = ?";
		Cursor mCursor = mDb.rawQuery(sql,  new String [] {String.valueOf(105) ,String.valueOf(roomid)});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0;
	}
	
	public void deleteSeperateLined(long roomid) {
		String sql = "delete from chat_room where type =  ? and roomid = ?";
		 mDb.execSQL(sql,  new String [] {String.valueOf(105) ,String.valueOf(roomid)});
	}
	
	/**
	 * Deletes the whole history of one room.
	 */
	public void deleteMessageByRoomId(long roomid) {
		
		String sql = "delete from chat_room where roomid = ? ";
		 mDb.execSQL(sql,  new String [] {String.valueOf(roomid)});
		
	}
	
	public List<ChatRoomEntity> queryMessageBefore(long roomid, long before, long limit) {
		
		String sql ;

		// A limit of -1 drops the limit clause. Otherwise the newest limit rows older than before
		// are fetched and then reversed so the result is oldest first.
		if (limit != -1) {
			sql = "select * from chat_room where roomid = ? and ltime < ?  order by ltime desc limit " + limit;
		} else {
			sql = "select * from chat_room where roomid = ? and ltime < ?  order by ltime desc";
		}

		List<ChatRoomEntity> ret = query(sql, new String[] {String.valueOf(roomid), String.valueOf(before)}, ChatRoomEntity.class);

		Collections.reverse(ret);

		long showTime = 0L;
		
		for (int i = 0; i < ret.size(); i++) {			
			// Unsent rows come back as failed in the returned objects only; the table keeps status
			// 3.
			if (ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			if (i == 0) {
				showTime = ret.get(i).getLtime();
				ret.get(i).setShowTime(true);
			} else if (i > 0) {
				// A time is shown after a gap of at least 60000 ms from the previous message, or
				// 300000 ms from the last shown time. For messages at 0, 70000 and 100000 ms, the
				// first two show a time and the third does not, since both of its gaps are 30000.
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

			// Each entity records the ltime of the latest shown time at or before it.
			ret.get(i).setShowTime(showTime);
		}
		return ret;
	}
	
	/**
	 * Returns 0 when the query gives no row for the room.
	 */
	public long getLastMsgLTime(long roomid) {
		String sql = "select * from chat_room where roomid=? group by roomid having max(ltime)" ;
		List<ChatRoomEntity> ret = query(sql, new String[]{String.valueOf(roomid)}, ChatRoomEntity.class);
		long ltime = 0;
		if (ret != null && ret.size() > 0) {
			ltime = ret.get(0).getLtime();
		}
		return ltime;
	}

	
	public ChatRoomEntity getChatEntity(long msgid) {

		return queryById(msgid, ChatRoomEntity.class);
	}
	
	/**
	 * Counts rows in the failed (5) or unsent (3) status, the same set that queryFailedMsgList
	 * returns.
	 */
	public int queryFailedMsgCount() {
		String sql = "select * from chat_room where status = 5 or status = 3";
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
	public List<ChatRoomEntity> queryFailedMsgList() {
		String sql = "select * from chat_room where status = ? or status = ? ";
		List<ChatRoomEntity> ret = query(sql, new String[]{String.valueOf(STATUS_SENT_FAILD) , String.valueOf(STATUS_UNSEND)}, ChatRoomEntity.class);
		return ret;
	}
}
