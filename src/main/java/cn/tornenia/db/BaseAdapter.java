/*
 * Maps annotated entity classes to SQLite rows by reflection. Table names, column fields and the
 * id field are looked up on every call through getTableName, getColumnFields and getIdField.
 * Writes go through toContentValues and putValue; reads go through cursorToEntity. Every data
 * method uses mDb, which is null until open() and again after close(), so calls must sit between
 * the two. saveOrUpdate accepts any annotated object, while query and queryById build instances of
 * the class passed in.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库适配器基类
 * 
 * 实体的表名取自 @Table，列取自带 @Column 的字段(含父类字段)，主键取自 @Id。
 * 列值按 Java 字段的类型读写(例如 UserInfo.mobile 是 String 而列类型写的是 INTEGER)。
 * open() 取当前用户的数据库，close() 只放开本适配器的引用，连接由 DatabaseHelper 统一持有。
 */
public class BaseAdapter<T> {

	private static final String TAG = "BaseAdapter";

	protected Context mCtx;
	/**
	 * Comes from DatabaseHelper and is shared, so close() only drops this reference.
	 */
	protected SQLiteDatabase mDb;

	public BaseAdapter(Context ctx) {
		mCtx = ctx;
	}

	public void open() {
		mDb = DatabaseHelper.getInstance().getWritableDatabase();
	}

	public void close() {
		mDb = null;
	}

	/**
	 * 插入一条记录，自增主键不写入
	 * @return 新行的 rowid，失败返回 -1
	 */
	public long insert(T entity) {
		// forInsert is true, so an id that is not auto-increment is written and a caller-assigned
		// key is stored.
		return mDb.insert(getTableName(entity.getClass()), null, toContentValues(entity, false, true));
	}

	/**
	 * 按 sql 查询，把每行的列按 @Column 的列名填到 clazz 的新对象中
	 */
	public List<T> query(String sql, String[] args, Class<T> clazz) {
		List<T> ret = new ArrayList<T>();
		// cursorToEntity matches cursor columns by name, so the sql may select any subset of
		// columns. Fields without a matching column keep their default value.
		Cursor mCursor = mDb.rawQuery(sql, args);
		while (mCursor.moveToNext()) {
			ret.add(cursorToEntity(mCursor, clazz));
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 按 @Id 列查询一条记录，没有则返回 null
	 */
	public T queryById(long id, Class<T> clazz) {
		Field idField = getIdField(clazz);
		// Needs an @Id field on clazz. The id is bound as a string parameter.
		String sql = "select * from " + getTableName(clazz) + " where " + idField.getAnnotation(Column.class).name() + " = ?";
		List<T> list = query(sql, new String[] { String.valueOf(id) }, clazz);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 整条记录：已存在则按主键更新，否则插入(完善注册资料时本人的记录还不存在)
	 */
	public int update(T entity) {
		saveOrUpdate(entity, false);
		// Always returns 1, whether saveOrUpdate updated a row or inserted one.
		return 1;
	}

	/**
	 * 按主键更新一条记录
	 * @param updateInSimple true 时只更新 inSimple 的列
	 * @return 更新的行数
	 */
	public int update(T entity, boolean updateInSimple) {
		return updateEntity(entity, updateInSimple);
	}

	public void saveOrUpdate(Object entity) {
		saveOrUpdate(entity, false);
	}

	/**
	 * 主键对应的记录已存在则更新(updateInSimple 为 true 时只更新 inSimple 的列)，否则插入整条记录。
	 * 实体可以是任何带 @Table 的类，不限于本适配器的 T(例如 UserInfoAdapter 存 ClubUserInfo)。
	 */
	public void saveOrUpdate(Object entity, boolean updateInSimple) {
		Class<?> clazz = entity.getClass();
		String table = getTableName(clazz);
		Field idField = getIdField(clazz);
		boolean exist = false;
		if (idField != null) {
			// Checks existence with the id value bound as text. A class without @Id skips the
			// check and is always inserted.
			Cursor mCursor = mDb.rawQuery("select 1 from " + table + " where " + idField.getAnnotation(Column.class).name() + " = ?",
					new String[] { String.valueOf(getFieldValue(idField, entity)) });
			exist = mCursor.getCount() > 0;
			mCursor.close();
		}
		if (exist) {
			updateEntity(entity, updateInSimple);
		} else {
			mDb.insert(table, null, toContentValues(entity, false, true));
		}
	}

	private int updateEntity(Object entity, boolean updateInSimple) {
		Class<?> clazz = entity.getClass();
		Field idField = getIdField(clazz);
		// Update values leave the id column out, so the id appears only in the where clause and
		// every other selected column is overwritten.
		ContentValues values = toContentValues(entity, updateInSimple, false);
		return mDb.update(getTableName(clazz), values, idField.getAnnotation(Column.class).name() + " = ?",
				new String[] { String.valueOf(getFieldValue(idField, entity)) });
	}

	/**
	 * @param onlyInSimple 只取 inSimple 的列
	 * @param forInsert 插入时带上非自增的主键，更新时主键不放进 set
	 */
	private ContentValues toContentValues(Object entity, boolean onlyInSimple, boolean forInsert) {
		ContentValues values = new ContentValues();
		for (Field field : getColumnFields(entity.getClass())) {
			Column column = field.getAnnotation(Column.class);
			Id id = field.getAnnotation(Id.class);
			// The id is skipped on every update, and on insert only when it is auto-increment so
			// that SQLite assigns it.
			if (id != null && (!forInsert || id.autoIncrement())) {
				continue;
			}
			if (onlyInSimple && !column.inSimple()) {
				continue;
			}
			putValue(values, column.name(), getFieldValue(field, entity));
		}
		return values;
	}

	/**
	 * A Boolean is stored as 1 or 0, a Date as epoch milliseconds, and any other unlisted type as
	 * its toString(). A null value writes SQL NULL.
	 */
	private static void putValue(ContentValues values, String name, Object value) {
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Long) {
			values.put(name, (Long) value);
		} else if (value instanceof Integer) {
			values.put(name, (Integer) value);
		} else if (value instanceof Short) {
			values.put(name, (Short) value);
		} else if (value instanceof Byte) {
			values.put(name, (Byte) value);
		} else if (value instanceof Double) {
			values.put(name, (Double) value);
		} else if (value instanceof Float) {
			values.put(name, (Float) value);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(name, ((Date) value).getTime());
		} else {
			values.put(name, value.toString());
		}
	}

	private T cursorToEntity(Cursor mCursor, Class<T> clazz) {
		T entity;
		try {
			// Requires a no-argument constructor. It may be private, because setAccessible is
			// applied.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		}
		for (Field field : getColumnFields(clazz)) {
			int index = mCursor.getColumnIndex(field.getAnnotation(Column.class).name());
			// A missing or NULL column leaves the field at the value the constructor gave it.
			if (index < 0 || mCursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			Object value;
			if (type == String.class) {
				value = mCursor.getString(index);
			} else if (type == long.class || type == Long.class) {
				value = mCursor.getLong(index);
			} else if (type == int.class || type == Integer.class) {
				value = mCursor.getInt(index);
			} else if (type == short.class || type == Short.class) {
				value = mCursor.getShort(index);
			} else if (type == double.class || type == Double.class) {
				value = mCursor.getDouble(index);
			} else if (type == float.class || type == Float.class) {
				value = mCursor.getFloat(index);
			} else if (type == boolean.class || type == Boolean.class) {
				// Reverses the 1/0 encoding in putValue; any nonzero integer reads as true.
				value = mCursor.getInt(index) != 0;
			} else if (type == Date.class) {
				value = new Date(mCursor.getLong(index));
			} else {
				// Field types not listed here are logged and left unset, and the rest of the row
				// is still filled.
				LogUtil.error(TAG, "unsupported column type " + type.getName() + " of " + clazz.getSimpleName() + "." + field.getName());
				continue;
			}
			try {
				field.set(entity, value);
			} catch (IllegalAccessException e) {
				LogUtil.error(TAG, "cannot set " + clazz.getSimpleName() + "." + field.getName() + ": " + e);
			}
		}
		return entity;
	}

	private static Object getFieldValue(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot read " + field.getName(), e);
		}
	}

	/**
	 * 实体(或其父类)上 @Table 的表名
	 */
	static String getTableName(Class<?> clazz) {
		// Walks up from clazz, so a subclass's @Table takes precedence over its parent's.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			Table table = c.getAnnotation(Table.class);
			if (table != null) {
				return table.name();
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no @Table");
	}

	/**
	 * 带 @Column 的字段，父类的在前
	 */
	static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Field> own = new ArrayList<Field>();
			for (Field field : c.getDeclaredFields()) {
				if (field.getAnnotation(Column.class) != null && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					own.add(field);
				}
			}
			// Each class's fields are inserted at the front, which puts ancestors first. For Child
			// extends Base, the list grows from [childField] to [baseField, childField].
			fields.addAll(0, own);
		}
		return fields;
	}

	/**
	 * 带 @Id 的列字段，没有则返回 null
	 */
	static Field getIdField(Class<?> clazz) {
		// Returns the first @Id in ancestor-first order, so a parent's id field wins over one
		// declared in a subclass.
		for (Field field : getColumnFields(clazz)) {
			if (field.getAnnotation(Id.class) != null) {
				return field;
			}
		}
		return null;
	}
}
