/*
 * Null-tolerant string helpers; isBlank relies on trim, which treats every char up to U+0020 as
 * blank.
 */
package cn.tornenia.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtility {

	/**
	 * null、空串或只有空白字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 去掉空格、制表符、回车和换行
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return null;
		}
		// Every whitespace run is removed, for example "a b\tc\n" becomes "abc".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * 把多行文字合成一行: 回车换行换成一个空格
	 */
	public static String cutToSingleLine(String str) {
		if (str == null) {
			return null;
		}
		// A run of line breaks becomes a single space, so "a\r\n\r\nb" gives "a b".
		return str.replaceAll("[\\r\\n]+", " ");
	}
}
