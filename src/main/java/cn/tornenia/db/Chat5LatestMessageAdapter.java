/*
 * Reads and updates the chat5_latestmsg table, which the code addresses by userid, and joins it
 * with user_info to fill each entry's name and head fields.
 */
package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.chat5.Chat5LatestMessage;

import java.util.ArrayList;
import java.util.List;

public class Chat5LatestMessageAdapter extends BaseAdapter<Chat5LatestMessage> {
	private final String TABLE = "chat5_latestmsg";
	
	public Chat5LatestMessageAdapter(Context ctx) {
		super(ctx);
	}
	
	public int deleteChat5LatestMsgByUserId(long userid) {
		return mDb.delete(TABLE, "userid=?", new String[]{String.valueOf(userid)});
	}
	
	public List<Chat5LatestMessage> queryChat5LatestMessage() {
		List<Chat5LatestMessage> ret = new ArrayList<Chat5LatestMessage>();
		Cursor mCursor = null;
		// This is an inner join, so a row whose userid has no user_info entry is left out; results
		// are ordered newest createtime first.
		String sql = "select m.userid, m.status,m.createtime,u.username,u.shead,u.sex from chat5_latestmsg m ,user_info u where m.userid = u.userid order by m.createtime desc";
		// The order matters: convertToBean reads userid, username, shead, createtime and status by
		// these positions.
		String[] colsNames = {"userid","username","shead","createtime","status"};
		mCursor = mDb.rawQuery(sql, new String[]{});
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToFirst();
		}
		while (mCursor.isAfterLast() == false) {
			Chat5LatestMessage entity = convertToBean(mCursor,colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	
	public void updateChat5Status(long userid, int status){
		// Sets the status on the rows for one userid; both numbers are written into the statement
		// text directly.
		String updatesql = "update chat5_latestmsg set status = " + status + " where userid = " + userid;
		mDb.execSQL(updatesql);
	}
	
	/**
	 * Looks up each column index by name, so the sex column that the query also selects is never
	 * read.
	 */
	private Chat5LatestMessage convertToBean(Cursor mCursor, String[] colsNames) {
		Chat5LatestMessage entity = new Chat5LatestMessage();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[3])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
		return entity;
	}
}
