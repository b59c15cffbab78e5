/*
 * Static getters and setters over one private preferences file. Every call fetches the file
 * through the context from NightSeApplication.getAppContext, so that context must exist before
 * first use. Each put opens its own editor and commits, writing synchronously before it returns.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;

/**
 * 应用内共用的本地存储 (文件 Constants.PREFERENCES_FILENAME)，通过 NightSeApplication 的 Context 访问
 */
public class SharedPreferencesUtility {

	private static SharedPreferences getPreferences() {
		// The platform caches SharedPreferences per file name, so repeated lookups return the same
		// loaded instance.
		return NightSeApplication.getAppContext().getSharedPreferences(
				Constants.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	/**
	 * SharedPreferences 没有 double 类型，数值以 putFloat 存入，这里按数值读出
	 */
	public static double getDouble(String key, double defValue) {
		// getAll is used instead of a typed getter, which would throw ClassCastException when the
		// stored type differs.
		Object value = getPreferences().getAll().get(key);
		if (value instanceof Number) {
			// Any numeric type is accepted; for example, a value written with putFloat(0.1f) reads
			// back as 0.10000000149011612, the exact value of that float.
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				// A string such as "3.5" is parsed, and a string that is not a number returns
				// defValue.
				return Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		// Missing keys and boolean values also fall back to defValue.
		return defValue;
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public static void putFloat(String key, float value) {
		getPreferences().edit().putFloat(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		// Removing a key that is not stored does no harm and still commits.
		getPreferences().edit().remove(key).commit();
	}
}
