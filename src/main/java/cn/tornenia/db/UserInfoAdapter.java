/*
 * Stores and reads the app's local SQLite copies of user profiles and the tables that link users
 * to each other: nearby users, club membership, friends, the block list and followed users
 * ("attention"). Methods write through BaseAdapter's saveOrUpdate and mDb, which all methods here
 * share. Readers either hand a join query to BaseAdapter's query or walk a raw Cursor and turn
 * each row into an entity with a private converter. Some readers filter further: queryUserFriends
 * drops any friend who is also on the user's block list.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.NearByUserinfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.club.ClubUserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A BaseAdapter typed to UserInfo, so queryById and query here return UserInfo rows from
 * user_info, while link-table rows are written with ContentValues or raw SQL.
 */
public class UserInfoAdapter extends BaseAdapter<UserInfo> {
	private final String Tag = "UserInfoAdapter";
	/**
	 * The string constants are column names shared by the link tables (user_nearby, club_user,
	 * user_friend, user_black, user_attention); CONTACT holds the column name contract and must
	 * keep that spelling to match the queries below.
	 */
	public static final String USER_ID = "userid";
	public static final String FRIEND_ID = "friendid";
	public static final String SRC = "src";
	public static final String STATUS = "status";
	public static final String BLACK_ID = "blackid";
	public static final String TIME = "time";
	public static final String CLUB_ID = "clubid";
	public static final String SEATTYPE = "seattype";
	public static final String CONTACT = "contract";
	public static final String CREATE_TIME = "createtime";
	public static final String ATTENTIONID = "attentionid";
	public static final String VIDEO_OLD_TIME="old_time";
	public static final String VIDEO_LATEST_TTIME="latest_time";
	public static final String TYPE = "type";
	public static final String SEAT="seat";
	public UserInfoAdapter(Context ctx) {
		super(ctx);
	}
	

	/**
	 * Reads the stored profile for one id through BaseAdapter.queryById.
	 */
	public UserInfo getUserInfoById(long userId) {
		UserInfo user = this.queryById(userId, UserInfo.class);
		return user;
	}

	/**
	 * Each entry is first passed through DBConvertCodeUtil.convertCodeEntity and then written with
	 * updateInSimple set to true, the same steps as the one-user overload.
	 */
	public void saveUsers(List<UserInfo> buddyList) {
		for (UserInfo userInfo : buddyList) {
			DBConvertCodeUtil.convertCodeEntity(userInfo);
			this.saveOrUpdate(userInfo, true);
		}
	}
	public void saveUsers(UserInfo userInfo) {
		DBConvertCodeUtil.convertCodeEntity(userInfo);
		this.saveOrUpdate(userInfo, true);
	}

	/**
	 * Same as the single-user save, but lets the caller choose the second flag that saveOrUpdate
	 * receives.
	 */
	public void saveUsers(UserInfo userInfo, boolean updateInSimple) {
		DBConvertCodeUtil.convertCodeEntity(userInfo);
		this.saveOrUpdate(userInfo, updateInSimple);
	}

	/**
	 * For each nearby user, adds one user_nearby link row and then saves the profile itself, so
	 * that queryUsersNearby's join can find the user in both tables.
	 */
	public void saveUsersNearby(List<NearByUserinfo> userList) {
		// One Date is taken before the loop, so every link row in a batch gets the same createtime
		// value.
		Date date = new Date();
		for (NearByUserinfo nearByUserinfo : userList) {
			DBConvertCodeUtil.convertCodeEntity(nearByUserinfo.getUserInfo());
			createUserNearby(nearByUserinfo.getUserInfo(), date);
			this.saveOrUpdate(nearByUserinfo.getUserInfo(), true);
		}
	}

	/**
	 * Empties user_nearby for every user; profiles already saved in user_info are left as they
	 * are.
	 */
	public void clearUsersNearby() {
		mDb.execSQL("delete from user_nearby");
	}

	private long createUserNearby(UserInfo userInfo, Date date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_ID, userInfo.getUserid());
		initialValues.put(CREATE_TIME, date.getTime());
		return mDb.insert("user_nearby", null, initialValues);
	}

	@SuppressWarnings("unchecked")
	public List<UserInfo> queryUsersNearby(int sex) {
		// Joins the nearby links to user_info and keeps only rows whose sex equals the argument;
		// unlike queryClubUsersBySex there is no way here to skip the sex filter.
		String sql = "select i.* from user_info i, user_nearby n where n.userid=i.userid and i.sex = "+sex;
		List<UserInfo> ret = query(sql, null, UserInfo.class);
		return ret;
	}

	/**
	 * Saves the profile first, then stamps the given club id onto the membership object and saves
	 * it, so the membership row always carries clubId whatever the list held.
	 */
	public void saveClubUsers(List<ClubUserInfo> userList, long clubId) {
		for (ClubUserInfo clubUserInfo : userList) {
			DBConvertCodeUtil.convertCodeEntity(clubUserInfo.getUserInfo());
			this.saveOrUpdate(clubUserInfo.getUserInfo(), true);
			clubUserInfo.setClubid(clubId);
			this.saveOrUpdate(clubUserInfo, true);
		}
	}
	/**
	 * True when club_user holds at least one row with type 1 for this user, in any club.
	 */
	public boolean isAppUser(long tuserid){
		boolean isApp=false;
		String sql ="select * from club_user where type == 1 and userid = "+tuserid;
		Cursor mCursor = mDb.rawQuery(sql,null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		if (count > 0) {
			isApp=true;
		}
		
		return isApp;
	}
	/**
	 * Same as the list version for one member, but the membership row is saved before the profile.
	 */
	public void saveClubUsers(ClubUserInfo clubUserInfo, long clubId) {
		DBConvertCodeUtil.convertCodeEntity(clubUserInfo.getUserInfo());
		clubUserInfo.setClubid(clubId);
		this.saveOrUpdate(clubUserInfo, true);
		this.saveOrUpdate(clubUserInfo.getUserInfo(), true);
	}

	/**
	 * Removes the user's membership in one club only; rows for the same user in other clubs stay.
	 */
	public void deleteClubUserByUserId(long userid, long clubId) {
		String sql = "delete from club_user where clubid = ? and userid = ? ";
		mDb.execSQL(sql, new String[] { String.valueOf(clubId), String.valueOf(userid) });
	}

	/**
	 * Removes every membership row of one club; the members' profiles in user_info are not
	 * touched.
	 */
	public void clearClubUsers(long clubId) {
		mDb.execSQL("delete from club_user where clubid=?", new String[] { String.valueOf(clubId) });
	}

	/**
	 * True when a club_user row pairs this user with this club; the result comes from the cursor's
	 * row count.
	 */
	public boolean isInTargetClub(long userid, long clubId) {
		String sql = "select * from club_user where clubid = ? and userid = ? ";
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(clubId), String.valueOf(userid) });
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The argument array follows the placeholder order: seattype, seat, then userid and clubid for
	 * the where clause.
	 */
	public void updateClubUsers(long userid, long clubId, int seattype, String seat) {
		String sql = "update club_user set seattype = ?, seat = ? where userid = ? and clubid = ?";
		mDb.execSQL(sql, new String[] { String.valueOf(seattype), seat, String.valueOf(userid), String.valueOf(clubId) });
	}

	/**
	 * 获得本俱乐部的所有用户
	 * 
	 * @param clubid
	 * @param sex
	 *            0 或 1 时按性别过滤，其他值不过滤
	 * @return
	 */
	public List<ClubUserInfo> queryClubUsersBySex(long clubid, int sex) {
		// Worked values: sex 0 or 1 adds " and i.sex = 0" (or 1) to the query; sex 2 or -1 leaves
		// sexCondition empty, so every member of the club is returned.
		String sexCondition = "";
		if (sex <= 1 && sex >= 0) {
			sexCondition = " and i.sex = " + sex + "";
		}
		// Newest members come first because rows are sorted by the club_user time column, highest
		// value first.
		String sql = "select i.userid, i.username, i.birthday,i.sign, i.sex, i.shead, i.bhead, i.medal,"
				+ "n.time,n.seattype,n.seat,n.type from user_info i, club_user n where n.userid=i.userid and n.clubid=? "
				+ sexCondition + " order by n.time desc";

		// The converter looks each value up by column name, so these names must match the select
		// list; any name not in it makes getColumnIndex return -1.
		String[] colsNames = new String[] { "userid", "username", "birthday", "sign", "sex", "shead", "bhead", "medal",
				"time", "seattype", "seat", "type" };
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(clubid) });
		// On an empty result the cursor stays before the first row, and isAfterLast reports true
		// for a cursor with no rows, so the loop below does not run and an empty list is returned.
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
		}
		List<ClubUserInfo> ret = new ArrayList<ClubUserInfo>();
		while (!mCursor.isAfterLast()) {
			ClubUserInfo clubUserInfo = convertToClubUserBean2(mCursor, colsNames);
			ret.add(clubUserInfo);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	/**
	 * Counts rows across all clubs, not only one club.
	 */
	public int getClubUsersCount() {
		String sql = "select * from club_user";
		Cursor mCursor = mDb.rawQuery(sql, null);
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * Loads every member of the club and searches the list in memory for the user.
	 */
	public ClubUserInfo queryClubUserByUserId(long userid, long clubId) {
		ClubUserInfo clubUserInfo = null;
		// Passing 2 falls outside the 0..1 range, so no sex filter is applied and both sexes are
		// searched.
		List<ClubUserInfo> list = queryClubUsersBySex(clubId, 2);
		for (ClubUserInfo clubUserInfo2 : list) {
			if (clubUserInfo2.getUserInfo().getUserid() == userid) {
				clubUserInfo = clubUserInfo2;
				break;
			}
		}
		// When the user is not a member, a new empty ClubUserInfo is returned instead of null, so
		// callers cannot tell the two cases apart by a null check.
		if (clubUserInfo == null) {
			clubUserInfo = new ClubUserInfo();
		}

		return clubUserInfo;
	}

	/**
	 * Each friend goes through createUserFriend, which runs its own transaction, so a list of n
	 * friends commits n separate transactions.
	 */
	public void saveFriends(List<FriendInfo> friendList, long userid) {
		for (FriendInfo friendInfo : friendList) {
			createUserFriend(userid, friendInfo);
		}

	}

	/**
	 * Replaces the block list: the delete has no where clause, so rows for every userid are
	 * removed before the new list is inserted for this user.
	 */
	public void saveBlocks(List<BlackInfo> blackList, long userid) {
		mDb.execSQL("delete from user_black");
		for (BlackInfo blackInfo : blackList) {
			createUserBlack(userid, blackInfo);
		}
	}

	/**
	 * 每次插入数据的时候检查是否是重复插入
	 * 
	 * @param userid
	 * @param buddyInfo
	 * @return
	 */
	public long createUserFriend(long userid, FriendInfo buddyInfo) {

		// The lookup, the delete and the insert run in one transaction, so after it commits there
		// is exactly one row for this friendid.
		mDb.beginTransaction();

		// The duplicate check matches on friendid alone; a row with the same friendid is treated
		// as a repeat whichever userid it belongs to.
		String sql = "select * from user_friend where friendid = " + buddyInfo.getUserid();
		Cursor mCursor = mDb.rawQuery(sql, null);
		if (mCursor.getCount() > 0) {
			String deleteSql = "delete from user_friend where friendid = " + buddyInfo.getUserid();
			mDb.execSQL(deleteSql);
		}
		mCursor.close();

		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_ID, userid);
		initialValues.put(FRIEND_ID, buddyInfo.getUserid());
		initialValues.put(SRC, buddyInfo.getSrc());
		initialValues.put(STATUS, buddyInfo.getStatus());
		// The value returned is the new row id from SQLiteDatabase.insert, which is -1 if the
		// insert fails.
		long rowid = mDb.insert("user_friend", null, initialValues);

		mDb.setTransactionSuccessful();
		mDb.endTransaction();

		return rowid;
	}

	/**
	 * Inserts one block-list row with no duplicate check; saveBlocks empties the table before
	 * calling it in a loop.
	 */
	public long createUserBlack(long userid, BlackInfo blackInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_ID, userid);
		initialValues.put(BLACK_ID, blackInfo.getUserid());
		initialValues.put(STATUS, blackInfo.getStatus());
		initialValues.put(TIME, blackInfo.getTime());
		return mDb.insert("user_black", null, initialValues);
	}

	@SuppressWarnings("unchecked")
	public List<AttentionInfo> queryUserAttentions(long userid) {
		// Joins followed users to their profiles for one owner, newest follow first by createtime;
		// followed users with no user_info row do not appear.
		String sql = "select i.userid,i.username,i.shead,i.sex,n.contract,n.status ,n.createtime,n.latest_time,n.old_time,i.birthday,i.medal,i.sign,i.tags from user_info i, user_attention n where n.attentionid=i.userid and n.userid=? order by n.createtime desc";
		String[] colsNames = new String[] { "userid", "username", "shead", "sex", "contract", "status", "createtime", "latest_time",
				"old_time", "birthday", "medal", "sign", "tags" };

		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
		}
		List<AttentionInfo> ret = new ArrayList<AttentionInfo>();
		while (!mCursor.isAfterLast()) {
			AttentionInfo entity = convertToAttentionUserBean(mCursor, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	/**
	 * Counts every row in user_attention across all owners; the cursor is closed before returning
	 * the count.
	 */
	public int queryUserAttentions1(long userid) {
		String sql = "select * from user_attention";
		Cursor mCursor = mDb.rawQuery(sql, null);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
		}
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * True when the owner userid follows attentionid, judged by the count of matching
	 * user_attention rows.
	 */
	public boolean isAttention(long attentionid, long userid) {
		boolean ret;

		String sql = "select * from user_attention where attentionid=? and userid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(attentionid), String.valueOf(userid) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0)
			ret = true;
		else
			ret = false;

		cursor.close();

		return ret;
	}

	/**
	 * Each entry goes through createUserAttention, which first removes any earlier row for the
	 * same followed user.
	 */
	public void saveAttentions(List<AttentionInfo> attentionList, long userid) {
		for (AttentionInfo attentionInfo : attentionList) {
			createUserAttention(userid, attentionInfo);
		}
	}

	public void saveAttentions(AttentionInfo attentionInfo, long userid) {
		createUserAttention(userid, attentionInfo);
	}

	public void deleteUserAttention(long Attentionid, long userid) {
		mDb.execSQL("delete from user_attention where attentionid=? and userid=?",
				new String[] { String.valueOf(Attentionid), String.valueOf(userid) });
	}

	public void updateUserAttentionOldTime(long Attentionid, long userid) {

		// Writes the value from SysInfo.getCurrentTime() as old_time for this single follow row.
		mDb.execSQL("update user_attention set old_time = ? where attentionid=? and userid=?",
				new String[] { String.valueOf(SysInfo.getCurrentTime()), String.valueOf(Attentionid), String.valueOf(userid) });

	}

	/**
	 * Sets latest_time to the caller's value; unlike old_time it does not read the clock itself.
	 */
	public void updateUserAttentionLatestTime(long Attentionid, long userid, long lastestime) {
		mDb.execSQL("update user_attention set latest_time = ? where attentionid=? and userid=?",
				new String[] { String.valueOf(lastestime), String.valueOf(Attentionid), String.valueOf(userid) });
	}

	/**
	 * The array follows the placeholders: status, contract, then attentionid and userid for the
	 * where clause.
	 */
	public void updateUserStatusAndContract(long Attentionid, long userid, int status, int contract) {

		mDb.execSQL("update user_attention set status = ?, contract = ? where attentionid=? and userid=?",
				new String[] { String.valueOf(status), String.valueOf(contract), String.valueOf(Attentionid), String.valueOf(userid) });

	}

	/**
	 * Keeps at most one row per followed user: all rows with this attentionid are deleted first,
	 * for any owner, and then the new one is inserted, with no surrounding transaction.
	 */
	private long createUserAttention(long userid, AttentionInfo attentionInfo) {
		String deleteSql = "delete from user_attention where attentionid = " + attentionInfo.getUserid();
		mDb.execSQL(deleteSql);

		ContentValues initialValues = new ContentValues();
		initialValues.put(ATTENTIONID, attentionInfo.getUserid());
		initialValues.put(USER_ID, userid);
		initialValues.put(CONTACT, attentionInfo.getContract());
		initialValues.put(STATUS, attentionInfo.getStatus());
		initialValues.put(CREATE_TIME, attentionInfo.getCreatetime());
		long rowid = mDb.insert("user_attention", null, initialValues);

		return rowid;
	}

	@SuppressWarnings("unchecked")
	public List<FriendInfo> queryUserFriends(long userid) {
		// Joins friend links to profiles for one owner; only friends that also have a user_info
		// row are returned.
		String sql = "select i.userid,i.username,i.shead,i.sex,n.src,n.status,i.birthday,i.medal,i.sign,i.tags,i.vip from user_info i, user_friend n where n.friendid=i.userid and n.userid=?";
		String[] colsNames = new String[] { "userid", "username", "shead", "sex", "src", "status", "birthday", "medal", "sign", "tags", "vip" };

		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
		}
		List<FriendInfo> ret = new ArrayList<FriendInfo>();
		while (!mCursor.isAfterLast()) {
			FriendInfo entity = convertToFriendInfoBean(mCursor, colsNames);
			// Each row runs one more query through isBlocked, so a friend that userid has blocked
			// is left out of the result.
			if (!isBlocked(entity.getUserid(), userid)) {
				ret.add(entity);
			}
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public List<FriendInfo> queFriendInfos(long userid) {
		// Reads only the link table, so the returned friends carry ids, src and status but no
		// profile fields.
		String sql = "select * from  user_friend n where n.userid=?";
		String[] colsNames = new String[] { "friendid", "src", "status" };

		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
		}
		List<FriendInfo> ret = new ArrayList<FriendInfo>();
		while (!mCursor.isAfterLast()) {
			FriendInfo entity = convertoFriendInfo(mCursor, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	@SuppressWarnings("unchecked")
	public List<BlackInfo> queryUserBlockFriends(long userid) {
		// birthday appears twice in the select list; both copies hold the same value, so the
		// converter's two reads of it agree.
		String sql = "select i.userid,i.username,i.shead,i.sex,i.birthday,i.medal,n.status,n.time,i.birthday,i.sign,i.tags from user_info i, user_black n where n.blackid=i.userid and n.userid=?";
		// Values are looked up by name, so "time" and "status" may appear here in the opposite
		// order from the select list without changing what is read.
		String[] colsNames = new String[] { "userid", "username", "shead", "sex", "birthday", "medal", "time", "status", "birthday", "sign", "tags" };

		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
		}
		List<BlackInfo> ret = new ArrayList<BlackInfo>();
		while (!mCursor.isAfterLast()) {
			BlackInfo entity = convertToBlackInfoBean(mCursor, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	public void deleteUserFriend(long friendid, long userid) {
		mDb.execSQL("delete from user_friend where friendid=? and userid=?", new String[] { String.valueOf(friendid), String.valueOf(userid) });
	}

	/**
	 * Only deletes the friend row; nothing is added to user_black here, so the block list has to
	 * be written separately.
	 */
	public void blockUserFriend(long friendid, long userid) {
		deleteUserFriend(friendid, userid);

	}

	/**
	 * 
	 * @param tuserid
	 *            待检测的 userid，传入在userid的黑名单中
	 * @param userid
	 *            目标用户的 userid
	 * @return
	 */
	public boolean isBlocked(long tuserid, long userid) {
		// tuserid is matched against blackid and userid against the owner, so the check asks
		// whether userid has blocked tuserid, not the reverse.
		String sql = "select * from user_black where blackid=? and userid=?";
		boolean ret = false;
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			ret = false;
		} else {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	public boolean isFriend(long tuserid, long userid) {
		String sql = "select * from user_friend where friendid=? and userid=?";
		boolean ret = false;
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			ret = false;
		} else {
			// A friend row alone is not enough: if userid has also blocked tuserid, the answer is
			// false.
			if (isBlocked(tuserid, userid)) {
				ret = false;
			} else {
				ret = true;
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * Same query as isFriend but without the block-list check, so a blocked friend still counts as
	 * a friend here.
	 */
	public boolean isFriendBlock(long tuserid, long userid) {
		String sql = "select * from user_friend where friendid=? and userid=?";
		boolean ret = false;
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			ret = false;
		} else {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Removes one block entry for this owner; the user does not become a friend again, because
	 * user_friend is not touched.
	 */
	public void removeBlackFriend(long friendid, long userid) {
		String sql = "delete from user_black where blackid=? and userid=?";
		mDb.execSQL(sql, new String[] { String.valueOf(friendid), String.valueOf(userid) });

	}

	/**
	 * Reads only friendid, src and status, the three columns listed by queFriendInfos.
	 */
	private FriendInfo convertoFriendInfo(Cursor mCursor, String[] colsNames) {
		// The friendid column is stored as the entity's userid, so callers see the friend's id,
		// not the owner's.
		FriendInfo entity = new FriendInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setSrc(mCursor.getInt(mCursor.getColumnIndex(colsNames[1])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[2])));
		return entity;
	}

	private BlackInfo convertToBlackInfoBean(Cursor mCursor, String[] colsNames) {
		BlackInfo entity = new BlackInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[3])));

		entity.setBirthday(mCursor.getString(mCursor.getColumnIndex(colsNames[4])));

		// The medal is put in a fresh UserInfo attached to the entity, while name, avatar, sex and
		// birthday go straight onto the BlackInfo.
		UserInfo userInfo = new UserInfo();
		userInfo.setMedal(mCursor.getString(mCursor.getColumnIndex(colsNames[5])));
		entity.setUserInfo(userInfo);
		entity.setTime(mCursor.getLong(mCursor.getColumnIndex(colsNames[6])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[7])));
		// Reads the birthday column a second time by the same name and sets the same value again.
		entity.setBirthday(mCursor.getString(mCursor.getColumnIndex(colsNames[8])));
		return entity;
	}

	private FriendInfo convertToFriendInfoBean(Cursor mCursor, String[] colsNames) {
		FriendInfo entity = new FriendInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		// The stored user name is passed through UserHelper.unicode2UTF before it is set; the
		// other text columns are read as they are.
		entity.setUsername(UserHelper.unicode2UTF(mCursor.getString(mCursor.getColumnIndex(colsNames[1]))));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[3])));
		entity.setSrc(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[5])));
		// Profile fields that are not in FriendInfo itself are written to the object returned by
		// getUserInfo().
		entity.getUserInfo().setBirthday(mCursor.getString(mCursor.getColumnIndex(colsNames[6])));
		entity.getUserInfo().setMedal(mCursor.getString(mCursor.getColumnIndex(colsNames[7])));
		entity.getUserInfo().setSign(mCursor.getString(mCursor.getColumnIndex(colsNames[8])));
		entity.getUserInfo().setTags(mCursor.getString(mCursor.getColumnIndex(colsNames[9])));
		entity.getUserInfo().setVip(mCursor.getInt(mCursor.getColumnIndex(colsNames[10])));
		return entity;
	}

	/**
	 * Builds a bare UserInfo from eight named columns; the eighth name is read as createtime, so
	 * the array passed in must name a column holding it.
	 */
	private UserInfo convertToClubUserBean(Cursor mCursor, String[] colsNames) {
		UserInfo entity = new UserInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));

		entity.setBirthday(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setSign(mCursor.getString(mCursor.getColumnIndex(colsNames[3])));

		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[5])));
		entity.setBhead(mCursor.getString(mCursor.getColumnIndex(colsNames[6])));
		entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[7])));

		return entity;
	}

	/**
	 * Reads only club_user columns (seat, user, club, time, type) into a ClubUserInfo with no
	 * attached profile.
	 */
	private ClubUserInfo convertToClubUserBean1_4(Cursor mCursor, String[] colsNames) {
		ClubUserInfo entity = new ClubUserInfo();
		entity.setSeattype(mCursor.getInt(mCursor.getColumnIndex(colsNames[0])));
		entity.setSeat(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[2])));
		entity.setClubid(mCursor.getLong(mCursor.getColumnIndex(colsNames[3])));
		entity.setTime(mCursor.getLong(mCursor.getColumnIndex(colsNames[4])));
		entity.setType(mCursor.getInt(mCursor.getColumnIndex(colsNames[5])));
		return entity;
	}

	/**
	 * Splits one joined row in two: the first eight names fill a UserInfo and the last four fill
	 * the ClubUserInfo that wraps it.
	 */
	private ClubUserInfo convertToClubUserBean2(Cursor mCursor, String[] colsNames) {
		UserInfo entity = new UserInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));

		entity.setBirthday(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setSign(mCursor.getString(mCursor.getColumnIndex(colsNames[3])));

		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[5])));
		entity.setBhead(mCursor.getString(mCursor.getColumnIndex(colsNames[6])));
		entity.setMedal(mCursor.getString(mCursor.getColumnIndex(colsNames[7])));

		// The club id is not set here because the joined query does not select clubid; callers
		// already know which club they asked for.
		ClubUserInfo entity2 = new ClubUserInfo();
		entity2.setTime(mCursor.getLong(mCursor.getColumnIndex(colsNames[8])));
		entity2.setSeattype(mCursor.getInt(mCursor.getColumnIndex(colsNames[9])));
		entity2.setSeat(mCursor.getString(mCursor.getColumnIndex(colsNames[10])));
		entity2.setType(mCursor.getInt(mCursor.getColumnIndex(colsNames[11])));
		entity2.setUserInfo(entity);

		return entity2;
	}

	private AttentionInfo convertToAttentionUserBean(Cursor mCursor, String[] colsNames) {
		AttentionInfo entity = new AttentionInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));

		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[3])));
		entity.setContract(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[5])));
		entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[6])));
		entity.setLatest_time(mCursor.getLong(mCursor.getColumnIndex(colsNames[7])));

		entity.setOld_time(mCursor.getLong(mCursor.getColumnIndex(colsNames[8])));

		// The first nine columns fill AttentionInfo directly, and birthday, medal, sign and tags
		// go to its attached UserInfo.
		entity.getUserInfo().setBirthday(mCursor.getString(mCursor.getColumnIndex(colsNames[9])));

		entity.getUserInfo().setMedal(mCursor.getString(mCursor.getColumnIndex(colsNames[10])));

		entity.getUserInfo().setSign(mCursor.getString(mCursor.getColumnIndex(colsNames[11])));

		entity.getUserInfo().setTags(mCursor.getString(mCursor.getColumnIndex(colsNames[12])));

		return entity;
	}
}
