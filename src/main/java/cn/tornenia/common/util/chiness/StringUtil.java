/*
 * Null-or-empty checks: for "  ", isNullOrEmpty returns true and isEmpty returns false.
 */
package cn.tornenia.common.util.chiness;

/**
 * 字符串判空
 */
public class StringUtil {

	/**
	 * null、空串或只有空白字符
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
