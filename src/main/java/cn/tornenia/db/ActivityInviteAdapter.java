/*
 * Database adapter for the activity_invite table; its only operation clears the table.
 */
package cn.tornenia.db;

import android.content.Context;

import cn.tornenia.entity.activity.ActivityInvite;

/**
 * 活动邀请数据库适配器，表 activity_invite
 */
public class ActivityInviteAdapter extends BaseAdapter<ActivityInvite> {

	private static final String DATABASE_TABLE = "activity_invite";

	public ActivityInviteAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Deletes every row. mDb is set only by open(), so call that first.
	 */
	public void removeAllActivityInvite() {
		mDb.delete(DATABASE_TABLE, null, null);
	}
}
