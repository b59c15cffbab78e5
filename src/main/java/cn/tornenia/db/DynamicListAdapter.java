package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.entity.DynamicInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表缓存，表 dynamic_list。
 * flag 区分不同的列表(各界面传入自己的值)；每条动态整个对象序列化存入 data 列，列表按存入顺序取出。
 */
public class DynamicListAdapter extends BaseAdapter<DynamicInfo> {

	private static final String TAG = "DynamicListAdapter";
	private static final String DATABASE_TABLE = "dynamic_list";

	public DynamicListAdapter(Context ctx) {
		super(ctx);
	}

	public void clearAll(int flag) {
		mDb.delete(DATABASE_TABLE, "flag = ?", new String[] { String.valueOf(flag) });
	}

	public void deleteDynamicInfo(long infoid, int flag) {
		mDb.delete(DATABASE_TABLE, "infoid = ? and flag = ?", new String[] { String.valueOf(infoid), String.valueOf(flag) });
	}

	/**
	 * 没有缓存时返回 null
	 */
	public DynamicInfo getDynamicInfoByInfoid(long infoid, int flag) {
		DynamicInfo ret = null;
		Cursor mCursor = mDb.rawQuery("select data from " + DATABASE_TABLE + " where infoid = ? and flag = ?",
				new String[] { String.valueOf(infoid), String.valueOf(flag) });
		if (mCursor.moveToFirst()) {
			ret = (DynamicInfo) fromBytes(mCursor.getBlob(0));
		}
		mCursor.close();
		return ret;
	}

	public List<DynamicInfo> queryDynamicInfoList(int flag) {
		List<DynamicInfo> ret = new ArrayList<DynamicInfo>();
		Cursor mCursor = mDb.rawQuery("select data from " + DATABASE_TABLE + " where flag = ? order by _id",
				new String[] { String.valueOf(flag) });
		while (mCursor.moveToNext()) {
			DynamicInfo dynamicInfo = (DynamicInfo) fromBytes(mCursor.getBlob(0));
			if (dynamicInfo != null) {
				ret.add(dynamicInfo);
			}
		}
		mCursor.close();
		return ret;
	}

	public void saveDynamicInfo(List<DynamicInfo> dynamicInfoList, int flag) {
		for (DynamicInfo dynamicInfo : dynamicInfoList) {
			saveDynamicInfo(dynamicInfo, flag);
		}
	}

	/**
	 * 已缓存的动态原位替换，否则加到列表末尾
	 */
	public void saveDynamicInfo(DynamicInfo dynamicInfo, int flag) {
		ContentValues values = new ContentValues();
		values.put("infoid", dynamicInfo.getInfoid());
		values.put("flag", flag);
		values.put("data", toBytes(dynamicInfo));
		if (mDb.update(DATABASE_TABLE, values, "infoid = ? and flag = ?",
				new String[] { String.valueOf(dynamicInfo.getInfoid()), String.valueOf(flag) }) == 0) {
			mDb.insert(DATABASE_TABLE, null, values);
		}
	}

	/**
	 * 赞或取消赞：praiseid 为自己的赞 id，0 表示取消；赞数随之加减一
	 */
	public void updateDynamicInfo(long infoid, int praiseid, int flag) {
		DynamicInfo dynamicInfo = getDynamicInfoByInfoid(infoid, flag);
		if (dynamicInfo != null) {
			if (dynamicInfo.getPraiseid() == 0 && praiseid != 0) {
				dynamicInfo.setNpraise(dynamicInfo.getNpraise() + 1);
			} else if (dynamicInfo.getPraiseid() != 0 && praiseid == 0) {
				dynamicInfo.setNpraise(dynamicInfo.getNpraise() - 1);
			}
			dynamicInfo.setPraiseid(praiseid);
			saveDynamicInfo(dynamicInfo, flag);
		}
	}

	/**
	 * 评论数加一(addComment 为 true)或减一
	 */
	public void updateDynamicInfo(long infoid, boolean addComment, int flag) {
		DynamicInfo dynamicInfo = getDynamicInfoByInfoid(infoid, flag);
		if (dynamicInfo != null) {
			dynamicInfo.setNcomment(dynamicInfo.getNcomment() + (addComment ? 1 : -1));
			saveDynamicInfo(dynamicInfo, flag);
		}
	}

	static byte[] toBytes(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			LogUtil.error(TAG, "toBytes " + object.getClass().getSimpleName() + ": " + e);
		}
		return bytes.toByteArray();
	}

	/**
	 * 无法还原时返回 null
	 */
	static Object fromBytes(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			LogUtil.error(TAG, "fromBytes: " + e);
			return null;
		}
	}
}
