/*
 * Stores club chat messages in club_chat and reads them back in pages. createMessage writes a
 * ChatEntity's fields to the columns, and convertBean reads them back by position in COLUMNS
 * order. queryMessageBefore pages backwards by ltime and uses MINTIMEGAP and MAXTIMEGAP to decide
 * which messages show a timestamp. finishSendMessage moves a row from unsent or failed to sent.
 * Only the sender id is stored, so whether a row counts as incoming depends on SysInfo.getUserid()
 * at read time.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.ChatEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 俱乐部(吧)聊天消息数据库适配器，表 club_chat，状态值同 UserMessageAdapter
 */
public class ClubChatAdapter extends BaseAdapter<ChatEntity> {

	private static final String DATABASE_TABLE = "club_chat";

	public static final int STATUS_UNREAD = 1;
	public static final int STATUS_READED = 2;
	public static final int STATUS_UNSEND = 3;//未发送
	public static final int STATUS_SENTED = 4;//已发送
	public static final int STATUS_SENT_FAILD = 5;//发送失败

	/**
	 * 与上一条消息间隔达到该值时显示时间
	 */
	public static final long MINTIMEGAP = 60*1000;
	/**
	 * 与上次显示的时间间隔达到该值时显示时间
	 */
	public static final long MAXTIMEGAP = 5*60*1000;

	public static final String ROW_ID = "_id";
	public static final String CLUB_ID = "clubid";
	public static final String FROM_ID = "fromid";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String TIMESTAMP = "createtime";
	public static final String STATUS = "status";
	public static final String USERNAME = "username";
	public static final String SHEAD = "shead";
	public static final String SEX = "sex";
	public static final String BIRTHDAY = "birthday";
	public static final String SEATTYPE = "seattype";
	public static final String SEAT = "seat";
	public static final String SEQ = "seq";
	public static final String LTIME = "ltime";

	/**
	 * This order must match the indexes used in convertBean; adding a column means changing both.
	 */
	private static final String[] COLUMNS = { ROW_ID, CLUB_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS, USERNAME, SHEAD, SEX,
			BIRTHDAY, SEATTYPE, SEAT, SEQ, LTIME };

	public ClubChatAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 保存一条吧内消息，状态取自消息本身；发送人为 targetUserId(自己发的为当前用户)
	 * @return 新行的 id
	 */
	public long createMessage(ChatEntity bean) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CLUB_ID, bean.getClubid());
		// For its own messages the current user's id is stored as the sender, and convertBean
		// later compares that id with the current user.
		initialValues.put(FROM_ID, bean.isComeMsg() ? bean.getTargetUserId() : SysInfo.getUserid());
		initialValues.put(CONTENT, bean.getContent());
		initialValues.put(TYPE, bean.getContentType());
		initialValues.put(TIMESTAMP, bean.getChatTime().getTime());
		initialValues.put(STATUS, bean.getStatus());
		initialValues.put(USERNAME, bean.getUsername());
		initialValues.put(SHEAD, bean.getShead());
		initialValues.put(SEX, bean.getSex());
		initialValues.put(BIRTHDAY, bean.getBirthday());
		initialValues.put(SEATTYPE, bean.getSeattype());
		initialValues.put(SEAT, bean.getSeat());
		initialValues.put(SEQ, bean.getSeq());
		initialValues.put(LTIME, bean.getLtime());
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * 按 id 查找消息，没有则返回 null
	 */
	public ChatEntity getChatEntity(long rowId) {
		ChatEntity ret = null;
		Cursor mCursor = mDb.query(DATABASE_TABLE, COLUMNS, ROW_ID + "=?", new String[] { String.valueOf(rowId) }, null, null, null);
		if (mCursor.moveToFirst()) {
			ret = convertBean(mCursor);
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 取 ltime 早于 time 的最近 pageCount 条消息，按时间升序返回并标出要显示时间的消息
	 */
	public List<ChatEntity> queryMessageBefore(long clubid, long time, int pageCount) {
		// Sorting newest first with a limit of pageCount selects the page just before time.
		// Passing the oldest loaded ltime as time fetches the next older page. The strict
		// comparison excludes rows whose ltime equals time.
		Cursor mCursor = mDb.query(DATABASE_TABLE, COLUMNS, CLUB_ID + "=? and " + LTIME + "<?",
				new String[] { String.valueOf(clubid), String.valueOf(time) }, null, null, LTIME + " desc", String.valueOf(pageCount));
		List<ChatEntity> ret = new ArrayList<ChatEntity>();
		while (mCursor.moveToNext()) {
			ret.add(convertBean(mCursor));
		}
		mCursor.close();
		// Reversed to oldest first, so the gap checks below compare each message with the one
		// before it.
		Collections.reverse(ret);
		long showTime = 0;
		for (int i = 0; i < ret.size(); i++) {
			// 未发送的消息显示为发送失败(只改返回的对象)
			if (ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			long chatTime = ret.get(i).getChatTime().getTime();
			// Example with chatTime at 0, 30 s and 50 s, then every 50 s: the first message is
			// shown. The messages at 30 s and 50 s are not, being under 60 s after the previous
			// one and under 5 min after the last shown one. The message at 300 s is shown, because
			// it is 5 min after the one at 0.
			if (i == 0 || chatTime - ret.get(i - 1).getChatTime().getTime() >= MINTIMEGAP || chatTime - showTime >= MAXTIMEGAP) {
				showTime = chatTime;
				ret.get(i).setShowTime(true);
			} else {
				ret.get(i).setShowTime(false);
			}
			// Each message carries the time of the most recent shown timestamp, which is its own
			// time if it was shown.
			ret.get(i).setShowTime(showTime);
		}
		return ret;
	}

	/**
	 * 列顺序同 COLUMNS；发送人不是当前用户的是收到的消息
	 */
	private ChatEntity convertBean(Cursor mCursor) {
		ChatEntity entity = new ChatEntity();
		entity.setId(mCursor.getLong(0));
		entity.setClubid(mCursor.getLong(1));
		long fromid = mCursor.getLong(2);
		entity.setTargetUserId(fromid);
		// Compared with the current user's id at the moment of reading.
		entity.setComeMsg(fromid != SysInfo.getUserid());
		entity.setContent(mCursor.getString(3));
		entity.setContentType(mCursor.getInt(4));
		entity.setChatTime(new Date(mCursor.getLong(5)));
		entity.setStatus(mCursor.getInt(6));
		entity.setUsername(mCursor.getString(7));
		entity.setShead(mCursor.getString(8));
		entity.setSex(mCursor.getInt(9));
		entity.setBirthday(mCursor.getString(10));
		entity.setSeattype(mCursor.getInt(11));
		entity.setSeat(mCursor.getString(12));
		entity.setSeq(mCursor.getInt(13));
		entity.setLtime(mCursor.getLong(14));
		return entity;
	}

	/**
	 * 未发送或发送失败的消息改为已发送，并写入新内容
	 */
	public boolean finishSendMessage(long rowId, String content) {
		boolean ret = false;
		// A row that is already sent or does not exist is left unchanged and gives false, so a
		// repeated call after a success returns false.
		if (canFinish(rowId)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS, STATUS_SENTED);
			initialValues.put(CONTENT, content);
			ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}

	/**
	 * 未发送或发送失败的消息改为已发送
	 */
	public synchronized boolean finishSendMessage(long rowId) {
		boolean ret = false;
		if (canFinish(rowId)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS, STATUS_SENTED);
			ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}

	/**
	 * Reads only the status column. A missing row counts as not finishable.
	 */
	private boolean canFinish(long rowId) {
		boolean ret = false;
		Cursor mCursor = mDb.rawQuery("select " + STATUS + " from " + DATABASE_TABLE + " where " + ROW_ID + " = ?",
				new String[] { String.valueOf(rowId) });
		if (mCursor.moveToFirst()) {
			int status = mCursor.getInt(0);
			ret = status == STATUS_UNSEND || status == STATUS_SENT_FAILD;
		}
		mCursor.close();
		return ret;
	}

	/**
	 * Sets any status without the canFinish check. Returns true when a row with that id exists.
	 */
	public boolean updateMessageStatus(long rowId, int status) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, status);
		return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	public boolean updateMessageContent(long rowId, String content) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONTENT, content);
		return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * Removes all messages of one club, whatever their status.
	 */
	public void deleteMessageByClubId(long clubid) {
		mDb.delete(DATABASE_TABLE, CLUB_ID + "=?", new String[] { String.valueOf(clubid) });
	}
}
