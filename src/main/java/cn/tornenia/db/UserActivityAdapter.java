package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;

import cn.tornenia.entity.UserActivity;

/**
 * 用户参加的活动数据库适配器，表 user_activity(config 为 1 时接收活动群聊提醒)
 */
public class UserActivityAdapter extends BaseAdapter<UserActivity> {

	private static final String DATABASE_TABLE = "user_activity";

	public UserActivityAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 没有该活动时返回 null
	 */
	public UserActivity queryUserActivityById(long activityid) {
		return queryById(activityid, UserActivity.class);
	}

	public void updateActivityChatConfig(long userid, long activityid, int config) {
		ContentValues values = new ContentValues();
		values.put("config", config);
		mDb.update(DATABASE_TABLE, values, "userid = ? and activityid = ?",
				new String[] { String.valueOf(userid), String.valueOf(activityid) });
	}

	/**
	 * 保存活动的名称和图标，已有记录保留其 config
	 */
	public void updateUserActivity(UserActivity activity) {
		ContentValues values = new ContentValues();
		values.put("userid", activity.getUserid());
		values.put("activityid", activity.getActivityid());
		values.put("activityname", activity.getActivityname());
		values.put("blogo", activity.getBlogo());
		String[] args = new String[] { String.valueOf(activity.getUserid()), String.valueOf(activity.getActivityid()) };
		if (mDb.update(DATABASE_TABLE, values, "userid = ? and activityid = ?", args) == 0) {
			// 新参加的活动默认接收群聊提醒
			values.put("config", 1);
			mDb.insert(DATABASE_TABLE, null, values);
		}
	}
}
