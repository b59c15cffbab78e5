package cn.tornenia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.tornenia.NightSeApplication;
import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.Id;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.LatestMessage;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.chat5.Chat5LatestMessage;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.entity.find.ChatRoomInfo;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupInfo;

import java.lang.reflect.Field;

/**
 * 本地数据库，每个登录用户一个库(nightse_用户id.db)。
 * 所有适配器共用一个连接；注销时 clear() 关闭它，下一个用户 open 时打开自己的库。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper mInstance;

	/**
	 * 表结构由实体的 @Table/@Column/@Id 生成的实体
	 */
	private static final Class<?>[] ENTITY_TABLES = { UserInfo.class, GroupInfo.class, LatestMessage.class,
			ActivityChatEntity.class, GroupChatEntity.class, ChatRoomEntity.class, ChatRoomInfo.class,
			Chat5LatestMessage.class, ClubUserInfo.class, UserGroup.class, UserActivity.class, ClubInfo.class,
			ActivityInvite.class };

	/**
	 * 适配器直接用 SQL 读写的表
	 */
	private static final String[] CREATE_SQL = {
			"create table user_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, targetid INTEGER, fromid INTEGER, content TEXT,"
					+ " type INTEGER, createtime INTEGER, status INTEGER, username TEXT, shead TEXT, src INTEGER, seq INTEGER,"
					+ " ltime INTEGER, sex INTEGER, subcontent TEXT)",
			"create table club_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, clubid INTEGER, fromid INTEGER, content TEXT,"
					+ " type INTEGER, createtime INTEGER, status INTEGER, username TEXT, shead TEXT, sex INTEGER, birthday TEXT,"
					+ " seattype INTEGER, seat TEXT, seq INTEGER, ltime INTEGER)",
			"create table user_friend (userid INTEGER, friendid INTEGER, src INTEGER, status INTEGER)",
			"create table user_black (userid INTEGER, blackid INTEGER, status INTEGER, time INTEGER)",
			"create table user_attention (attentionid INTEGER, userid INTEGER, contract INTEGER, status INTEGER,"
					+ " createtime INTEGER, old_time INTEGER, latest_time INTEGER)",
			"create table user_nearby (userid INTEGER, createtime INTEGER)",
			"create table msg_filter (cmd INTEGER, seq INTEGER, userid INTEGER, ltime INTEGER)",
			"create table buddy_invent_req (userid INTEGER, username TEXT, shead TEXT, sex INTEGER, content TEXT,"
					+ " status INTEGER, time INTEGER)",
			"create table dynamic_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, infoid INTEGER, flag INTEGER, data BLOB)",
			"create table dynamic_reply (_id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, data BLOB)",
			"create table index_cache (cmd INTEGER, page INTEGER, json TEXT, time INTEGER, PRIMARY KEY (cmd, page))" };

	private DatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	/**
	 * 当前登录用户的数据库；用户变了就换成新用户的库。
	 * 总是用应用的 Context 打开：有的适配器是在字段初始化时用尚为 null 的 context 建的。
	 */
	public static synchronized DatabaseHelper getInstance() {
		String name = "nightse_" + SysInfo.getUserid() + ".db";
		if (mInstance != null && !name.equals(mInstance.getDatabaseName())) {
			mInstance.close();
			mInstance = null;
		}
		if (mInstance == null) {
			mInstance = new DatabaseHelper(NightSeApplication.getAppContext(), name);
		}
		return mInstance;
	}

	/**
	 * 注销时调用：关闭当前用户的数据库连接
	 */
	public static synchronized void clear() {
		if (mInstance != null) {
			mInstance.close();
			mInstance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : ENTITY_TABLES) {
			db.execSQL(createTableSql(clazz));
		}
		for (String sql : CREATE_SQL) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.info(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
	}

	private static String createTableSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("create table ").append(BaseAdapter.getTableName(clazz)).append(" (");
		boolean first = true;
		for (Field field : BaseAdapter.getColumnFields(clazz)) {
			Column column = field.getAnnotation(Column.class);
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(column.name()).append(' ').append(column.type().name());
			Id id = field.getAnnotation(Id.class);
			if (id != null) {
				sql.append(" PRIMARY KEY");
				if (id.autoIncrement()) {
					sql.append(" AUTOINCREMENT");
				}
			}
		}
		return sql.append(')').toString();
	}
}
