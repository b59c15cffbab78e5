/*
 * Copies an array into a new, resizable ArrayList, so later changes never write through to the
 * array.
 */
package cn.tornenia.common.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 数组工具
 */
public class ArraysUtils {

	/**
	 * 数组转 ArrayList，null 时为空列表
	 */
	public static <T> ArrayList<T> asArrayList(T[] array) {
		if (array == null) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(Arrays.asList(array));
	}
}
