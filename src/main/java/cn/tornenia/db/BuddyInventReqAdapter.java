/*
 * Stores incoming friend requests in buddy_invent_req and counts the unread ones. Every method
 * uses mDb, so open() must have been called.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 好友邀请(加好友请求)数据库适配器，表 buddy_invent_req
 */
public class BuddyInventReqAdapter extends BaseAdapter<Object> {

	private static final String DATABASE_TABLE = "buddy_invent_req";

	/**
	 * 未读
	 */
	public static final int STATUS_UNREAD = 1;

	public BuddyInventReqAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 收到的好友邀请存为未读；同一用户只留最新一条
	 */
	public void saveInvent(long userid, String username, String shead, int sex, String content, long time) {
		// Deleting before inserting keeps one row per userid. The delete and the insert are
		// separate statements.
		deleteinventByUserId(userid);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("username", username);
		values.put("shead", shead);
		values.put("sex", sex);
		values.put("content", content);
		values.put("status", STATUS_UNREAD);
		values.put("time", time);
		mDb.insert(DATABASE_TABLE, null, values);
	}

	public void deleteinventByUserId(long userid) {
		mDb.delete(DATABASE_TABLE, "userid = ?", new String[] { String.valueOf(userid) });
	}

	/**
	 * 未读的邀请数
	 */
	public int getTotalUnreads() {
		// Counts matches by selecting a constant 1 per matching row and taking the cursor's row
		// count.
		Cursor mCursor = mDb.rawQuery("select 1 from " + DATABASE_TABLE + " where status = ?",
				new String[] { String.valueOf(STATUS_UNREAD) });
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
}
