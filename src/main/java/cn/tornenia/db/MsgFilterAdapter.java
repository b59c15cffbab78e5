package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 推送消息去重，表 msg_filter
 */
public class MsgFilterAdapter extends BaseAdapter<Object> {

	private static final String DATABASE_TABLE = "msg_filter";

	public MsgFilterAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 查找同一命令、序号、发送人和时间的消息记录，没有则记下
	 * @return true 表示重复消息
	 */
	public boolean checkOrInsert(long cmd, int seq, long userid, long ltime) {
		String[] args = new String[] { String.valueOf(cmd), String.valueOf(seq), String.valueOf(userid), String.valueOf(ltime) };
		Cursor mCursor = mDb.rawQuery("select 1 from " + DATABASE_TABLE + " where cmd = ? and seq = ? and userid = ? and ltime = ?", args);
		boolean exist = mCursor.getCount() > 0;
		mCursor.close();
		if (!exist) {
			ContentValues values = new ContentValues();
			values.put("cmd", cmd);
			values.put("seq", seq);
			values.put("userid", userid);
			values.put("ltime", ltime);
			mDb.insert(DATABASE_TABLE, null, values);
		}
		return exist;
	}
}
