package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.ClubInfo;

/**
 * 俱乐部(吧)信息数据库适配器，表 club_info
 */
public class ClubInfoAdapter extends BaseAdapter<ClubInfo> {

	private static final String DATABASE_TABLE = "club_info";

	public ClubInfoAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 当前签到的俱乐部 id，没有签到时为 0
	 */
	public long querySigninClubId() {
		long ret = 0;
		Cursor mCursor = mDb.rawQuery("select clubid from " + DATABASE_TABLE + " where signin = ?", new String[] { "1" });
		if (mCursor.moveToFirst()) {
			ret = mCursor.getLong(0);
		}
		mCursor.close();
		return ret;
	}
}
