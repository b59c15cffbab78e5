/*
 * Returns true only for a non-null string made of ASCII letters and digits; the + quantifier makes
 * the empty string fail.
 */
package cn.tornenia.common.util;

/**
 * 正则判断
 */
public class RegexHelper {

	/**
	 * 是否只由字母和数字组成 (非空)
	 */
	public static boolean isLetterAndNumber(String str) {
		return str != null && str.matches("[a-zA-Z0-9]+");
	}
}
