/*
 * Converts between JSON text, JSONObject and JSONArray values, and plain objects without throwing
 * on bad input. Every getter goes through value, which turns a missing key, JSON null or a null
 * argument into null; the getter then converts by type or falls back to a default. The put methods
 * log and swallow JSONException. json2Bean combines value, findField and convert to fill a newly
 * built object by reflection.
 */
package cn.tornenia.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 读写: 取值失败时返回缺省值，写入时吞掉 JSONException；json2Bean 把指定的键拷到同名字段
 */
public class JSONHelper {
	private final static String Tag = "JSONHelper";

	/**
	 * 字符串转 JSONObject，空串或格式错误时返回空对象
	 */
	public static JSONObject string2JSONObject(String str) {
		// Blank or whitespace-only text gives an empty object, never null.
		if (str == null || str.trim().length() == 0) {
			return new JSONObject();
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			LogUtil.error(Tag, "string2JSONObject: " + e.getMessage());
			return new JSONObject();
		}
	}

	/**
	 * 字符串转 JSONArray，空串或格式错误时返回空数组 (不返回 null)
	 */
	public static JSONArray string2JSONArray(String str) {
		if (str == null || str.trim().length() == 0) {
			return new JSONArray();
		}
		try {
			return new JSONArray(str);
		} catch (JSONException e) {
			LogUtil.error(Tag, "string2JSONArray: " + e.getMessage());
			return new JSONArray();
		}
	}

	// ---------------- get ----------------

	private static Object value(JSONObject json, String key) {
		// Missing keys and explicit JSON null are treated alike, so callers get the default for
		// both.
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.opt(key);
	}

	public static int getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}

	public static int getInt(JSONObject json, String key, int defValue) {
		Object v = value(json, key);
		if (v instanceof Number) {
			// intValue drops any fraction, so 3.9 gives 3.
			return ((Number) v).intValue();
		}
		if (v instanceof String) {
			try {
				// Parsed as a double and cut to int, so "3.7" gives 3 and "-2.9" gives -2; values
				// out of range stop at the Integer bounds.
				return (int) Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		return defValue;
	}

	public static long getLong(JSONObject json, String key) {
		return getLong(json, key, 0L);
	}

	public static long getLong(JSONObject json, String key, long defValue) {
		Object v = value(json, key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			try {
				// Parsing as a long first keeps full precision beyond 2^53, and the double
				// fallback still accepts "1.5e3" as 1500.
				return Long.parseLong(s);
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(s);
				} catch (NumberFormatException e1) {
					return defValue;
				}
			}
		}
		return defValue;
	}

	public static double getDouble(JSONObject json, String key, double defValue) {
		Object v = value(json, key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof String) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		return defValue;
	}

	/**
	 * 缺少该键时返回 null
	 */
	public static String getString(JSONObject json, String key) {
		return getString(json, key, null);
	}

	/**
	 * 数字、数组、对象也按其文本返回
	 */
	public static String getString(JSONObject json, String key, String defValue) {
		Object v = value(json, key);
		if (v == null) {
			return defValue;
		}
		// For a nested JSONObject or JSONArray, toString gives its compact JSON text.
		return v.toString();
	}

	/**
	 * 缺少该键或不是数组时返回 null
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		return getJSONArray(json, key, null);
	}

	public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defValue) {
		Object v = value(json, key);
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		// Also accepts an array stored as a string, such as "[1,2]".
		if (v instanceof String) {
			try {
				return new JSONArray((String) v);
			} catch (JSONException e) {
				return defValue;
			}
		}
		return defValue;
	}

	public static Object getObject(JSONObject json, String key) {
		return value(json, key);
	}

	public static Object getObject(JSONArray array, int index) {
		// An index out of range and JSON null both give null instead of throwing.
		if (array == null || index < 0 || index >= array.length() || array.isNull(index)) {
			return null;
		}
		return array.opt(index);
	}

	// ---------------- put ----------------

	public static void putInt(JSONObject json, String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			LogUtil.error(Tag, "putInt " + key + ": " + e.getMessage());
		}
	}

	public static void putLong(JSONObject json, String key, long value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			LogUtil.error(Tag, "putLong " + key + ": " + e.getMessage());
		}
	}

	public static void putDouble(JSONObject json, String key, double value) {
		// NaN or an infinite value makes put throw JSONException, which is only logged, so the key
		// stays absent.
		try {
			json.put(key, value);
		} catch (JSONException e) {
			LogUtil.error(Tag, "putDouble " + key + ": " + e.getMessage());
		}
	}

	public static void putString(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			LogUtil.error(Tag, "putString " + key + ": " + e.getMessage());
		}
	}

	public static void putObject(JSONObject json, String key, Object value) {
		try {
			// A null value removes the key in org.json's put instead of storing JSON null.
			json.put(key, value);
		} catch (JSONException e) {
			LogUtil.error(Tag, "putObject " + key + ": " + e.getMessage());
		}
	}

	/**
	 * 把 src 的所有键值拷贝到 target (同名键被覆盖)
	 */
	public static void concat(JSONObject target, JSONObject src) {
		if (target == null || src == null) {
			return;
		}
		Iterator<?> keys = src.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Values are shared rather than deep-copied, so nested objects are the same instances
			// in both.
			putObject(target, key, src.opt(key));
		}
	}

	// ---------------- bean ----------------

	/**
	 * 新建 clazz 的实例，把 json 中 keys 列出的每个键拷到同名字段 (含父类字段)，按字段类型转换。
	 * json 中没有的键、没有同名字段的键不处理。
	 */
	public static <T> T json2Bean(JSONObject json, Class<T> clazz, String... keys) {
		T bean;
		try {
			// Needs a no-argument constructor, which may be private because of setAccessible;
			// without one the result is null.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			bean = constructor.newInstance();
		} catch (Exception e) {
			LogUtil.error(Tag, "json2Bean: cannot create " + clazz.getName() + ": " + e);
			return null;
		}
		// With no json or no keys, the bean comes back with only its constructor defaults.
		if (json == null || keys == null) {
			return bean;
		}
		for (String key : keys) {
			Object v = value(json, key);
			if (v == null) {
				// Keys that are absent or JSON null leave the field untouched.
				continue;
			}
			Field field = findField(clazz, key);
			if (field == null) {
				LogUtil.debug(Tag, "json2Bean: " + clazz.getSimpleName() + " has no field " + key);
				continue;
			}
			try {
				Object converted = convert(v, field.getType());
				// A value that convert cannot handle is skipped and the field keeps its current
				// value; a failure to set one key is logged and the loop goes on to the next.
				if (converted != null) {
					field.setAccessible(true);
					field.set(bean, converted);
				}
			} catch (Exception e) {
				LogUtil.error(Tag, "json2Bean: " + clazz.getSimpleName() + "." + key + " = " + v + ": " + e);
			}
		}
		return bean;
	}

	private static Field findField(Class<?> clazz, String name) {
		// Walks up the class hierarchy but stops before Object; a static field with the same name
		// is passed over, and the search continues in the superclass.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				if (!Modifier.isStatic(f.getModifiers())) {
					return f;
				}
			} catch (NoSuchFieldException e) {
				// 到父类中找
			}
		}
		return null;
	}

	/**
	 * 把 JSON 值转成字段类型; 无法转换时返回 null (字段保持原值)
	 */
	private static Object convert(Object v, Class<?> type) {
		if (type == String.class) {
			// Any JSON value becomes text for a String field, so 12 gives "12".
			return v.toString();
		}
		if (type == int.class || type == Integer.class) {
			Number n = toNumber(v);
			return n == null ? null : Integer.valueOf(n.intValue());
		}
		if (type == long.class || type == Long.class) {
			if (v instanceof String) {
				try {
					// An exact long parse comes first so that 17-digit ids keep their precision,
					// which the double path in toNumber would round away.
					return Long.valueOf(((String) v).trim());
				} catch (NumberFormatException e) {
					// 再按小数解析
				}
			}
			Number n = toNumber(v);
			return n == null ? null : Long.valueOf(n.longValue());
		}
		if (type == double.class || type == Double.class) {
			Number n = toNumber(v);
			return n == null ? null : Double.valueOf(n.doubleValue());
		}
		if (type == float.class || type == Float.class) {
			Number n = toNumber(v);
			return n == null ? null : Float.valueOf(n.floatValue());
		}
		if (type == short.class || type == Short.class) {
			Number n = toNumber(v);
			return n == null ? null : Short.valueOf(n.shortValue());
		}
		if (type == byte.class || type == Byte.class) {
			Number n = toNumber(v);
			return n == null ? null : Byte.valueOf(n.byteValue());
		}
		if (type == boolean.class || type == Boolean.class) {
			if (v instanceof Boolean) {
				return v;
			}
			if (v instanceof Number) {
				// Any non-zero number is true, but 0.5 counts as false because intValue truncates
				// it to 0.
				return Boolean.valueOf(((Number) v).intValue() != 0);
			}
			String s = v.toString().trim();
			// Only "true" in any case or "1" give true; any other string, such as "yes", gives
			// false instead of being skipped.
			return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
		}
		if (type == JSONObject.class && v instanceof String) {
			return string2JSONObject((String) v);
		}
		if (type == JSONArray.class && v instanceof String) {
			return string2JSONArray((String) v);
		}
		// Covers fields that already have the JSON value's type, such as a JSONObject field given
		// a JSONObject. Primitive types such as char never match here, so they are skipped.
		if (type.isInstance(v)) {
			return v;
		}
		return null;
	}

	private static Number toNumber(Object v) {
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			// An empty string gives null, so the field keeps its value instead of becoming 0.
			if (s.length() == 0) {
				return null;
			}
			try {
				// Parsing as a double accepts "1.5" and "1e3"; the caller then narrows the value,
				// for example to int by truncation.
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
