package cn.tornenia.db;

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

	public void deleteinventByUserId(long userid) {
		mDb.delete(DATABASE_TABLE, "userid = ?", new String[] { String.valueOf(userid) });
	}

	/**
	 * 未读的邀请数
	 */
	public int getTotalUnreads() {
		Cursor mCursor = mDb.rawQuery("select 1 from " + DATABASE_TABLE + " where status = ?",
				new String[] { String.valueOf(STATUS_UNREAD) });
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
}
