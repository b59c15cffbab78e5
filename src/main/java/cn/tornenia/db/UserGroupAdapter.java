/*
 * Keeps a user's group memberships in the user_group table through the mDb handle inherited from
 * BaseAdapter, with one row per userid and groupid pair. The membership check, removal and config
 * update each address a single row by that pair. saveUserGroups replaces a user's whole set by
 * deleting all of that userid's rows and then calling updateUserGroups, which inserts a row for
 * each group that no update matched. Groups missing from the list given to saveUserGroups are
 * therefore gone locally afterwards.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.UserGroup;

import java.util.List;

/**
 * 用户所在群组数据库适配器，表 user_group(config 为 1 时接收群消息提醒)
 */
public class UserGroupAdapter extends BaseAdapter<UserGroup> {

	private static final String DATABASE_TABLE = "user_group";

	public UserGroupAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 没有该群时返回 null
	 */
	public UserGroup queryUserGroupById(long groupid) {
		// Only the groupid is passed on, together with UserGroup, whose @Id is on groupid; the
		// userid plays no part in this lookup.
		return queryById(groupid, UserGroup.class);
	}

	public boolean isInUserGroups(long userid, long groupid) {
		Cursor mCursor = mDb.rawQuery("select 1 from " + DATABASE_TABLE + " where userid = ? and groupid = ?",
				new String[] { String.valueOf(userid), String.valueOf(groupid) });
		// The query selects a constant, so only the number of matching rows decides the answer.
		boolean ret = mCursor.getCount() > 0;
		mCursor.close();
		return ret;
	}

	public void removeUserGroup(long userid, long groupid) {
		mDb.delete(DATABASE_TABLE, "userid = ? and groupid = ?", new String[] { String.valueOf(userid), String.valueOf(groupid) });
	}

	public void updateGroupChatConfig(long userid, long groupid, int config) {
		ContentValues values = new ContentValues();
		values.put("config", config);
		// Only the config column changes; when the user has no row for this group, nothing is
		// inserted and the call has no effect.
		mDb.update(DATABASE_TABLE, values, "userid = ? and groupid = ?", new String[] { String.valueOf(userid), String.valueOf(groupid) });
	}

	/**
	 * 用服务器的群组列表替换该用户的全部群组
	 */
	public void saveUserGroups(List<UserGroup> userGroups, long userid) {
		// Because the rows are cleared first, each update in updateUserGroups matches nothing and
		// falls through to insert, unless the list repeats a groupid.
		mDb.delete(DATABASE_TABLE, "userid = ?", new String[] { String.valueOf(userid) });
		updateUserGroups(userid, userGroups);
	}

	/**
	 * 逐个保存用户的群组：已有的更新，没有的插入
	 */
	public void updateUserGroups(long userid, List<UserGroup> userGroups) {
		for (UserGroup userGroup : userGroups) {
			ContentValues values = new ContentValues();
			values.put("userid", userid);
			values.put("groupid", userGroup.getGroupid());
			values.put("groupname", userGroup.getGroupname());
			values.put("blogo", userGroup.getBlogo());
			values.put("intro", userGroup.getIntro());
			values.put("config", userGroup.getConfig());
			values.put("state", userGroup.getState());
			values.put("alias", userGroup.getAlias());
			String[] args = new String[] { String.valueOf(userid), String.valueOf(userGroup.getGroupid()) };
			// update returns the number of rows it changed, and 0 leads to an insert of the same
			// values; if two entries share a groupid, the second updates the row the first
			// inserted, so the last one wins.
			if (mDb.update(DATABASE_TABLE, values, "userid = ? and groupid = ?", args) == 0) {
				mDb.insert(DATABASE_TABLE, null, values);
			}
		}
	}
}
