package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.ReplyInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态新评论(留言)收件箱，表 dynamic_reply。每条评论整个对象序列化存入 data 列，按收到的顺序取出。
 */
public class DynamicReplyAdapter extends BaseAdapter<ReplyInfoEntity> {

	private static final String DATABASE_TABLE = "dynamic_reply";

	public static final int STATUS_UNREAD = 1;
	public static final int STATUS_READED = 2;

	public DynamicReplyAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 新收到的评论，存为未读
	 */
	public void saveNewDynamicMsg(List<ReplyInfoEntity> replyList) {
		for (ReplyInfoEntity replyInfo : replyList) {
			ContentValues values = new ContentValues();
			values.put("status", STATUS_UNREAD);
			values.put("data", DynamicListAdapter.toBytes(replyInfo));
			mDb.insert(DATABASE_TABLE, null, values);
		}
	}

	public List<ReplyInfoEntity> queryAllNewDynamicComment() {
		return queryReplies("select data from " + DATABASE_TABLE + " order by _id", null);
	}

	public List<ReplyInfoEntity> queryUnreadNewDynamicComment() {
		return queryReplies("select data from " + DATABASE_TABLE + " where status = ? order by _id",
				new String[] { String.valueOf(STATUS_UNREAD) });
	}

	private List<ReplyInfoEntity> queryReplies(String sql, String[] args) {
		List<ReplyInfoEntity> ret = new ArrayList<ReplyInfoEntity>();
		Cursor mCursor = mDb.rawQuery(sql, args);
		while (mCursor.moveToNext()) {
			ReplyInfoEntity replyInfo = (ReplyInfoEntity) DynamicListAdapter.fromBytes(mCursor.getBlob(0));
			if (replyInfo != null) {
				ret.add(replyInfo);
			}
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 全部标为已读。调用方不先 open，这里自行打开和关闭。
	 */
	public void updateAllNewDynamicStatus() {
		open();
		ContentValues values = new ContentValues();
		values.put("status", STATUS_READED);
		mDb.update(DATABASE_TABLE, values, null, null);
		close();
	}

	/**
	 * 删除未读的评论。调用方不先 open，这里自行打开和关闭。
	 */
	public void clearUnreadNewDynamicComment() {
		open();
		mDb.delete(DATABASE_TABLE, "status = ?", new String[] { String.valueOf(STATUS_UNREAD) });
		close();
	}
}
