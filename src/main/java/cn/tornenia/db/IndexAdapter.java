package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页数据缓存，表 index_cache：按命令号和页码存服务器返回的 json 文本
 */
public class IndexAdapter extends BaseAdapter<GroupInfo> {

	private static final String DATABASE_TABLE = "index_cache";

	public IndexAdapter(Context ctx) {
		super(ctx);
	}

	public void updateIndexByCommandId(int cmd, int page, String json) {
		ContentValues values = new ContentValues();
		values.put("cmd", cmd);
		values.put("page", page);
		values.put("json", json);
		values.put("time", System.currentTimeMillis());
		mDb.replace(DATABASE_TABLE, null, values);
	}

	/**
	 * 缓存的聚组列表；json 为群组数组(或单个群组对象)，每个群组按其 json 的键填充。没有缓存时为空列表。
	 */
	public List<GroupInfo> queryIndexGroupListFromDb(int cmd, int page) {
		List<GroupInfo> ret = new ArrayList<GroupInfo>();
		String json = null;
		Cursor mCursor = mDb.rawQuery("select json from " + DATABASE_TABLE + " where cmd = ? and page = ?",
				new String[] { String.valueOf(cmd), String.valueOf(page) });
		if (mCursor.moveToFirst()) {
			json = mCursor.getString(0);
		}
		mCursor.close();
		if (json == null) {
			return ret;
		}
		JSONArray array;
		if (json.trim().startsWith("[")) {
			array = JSONHelper.string2JSONArray(json);
		} else {
			array = new JSONArray();
			array.put(JSONHelper.string2JSONObject(json));
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) JSONHelper.getObject(array, i);
			if (object == null) {
				continue;
			}
			List<String> keys = new ArrayList<String>();
			Iterator<String> it = object.keys();
			while (it.hasNext()) {
				keys.add(it.next());
			}
			GroupInfo groupInfo = JSONHelper.json2Bean(object, GroupInfo.class, keys.toArray(new String[keys.size()]));
			groupInfo.setJson(object.toString());
			ret.add(groupInfo);
		}
		return ret;
	}
}
