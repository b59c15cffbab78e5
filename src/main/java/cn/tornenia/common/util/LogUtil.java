/*
 * Thin wrappers over android.util.Log at info, debug and error level; String.valueOf makes a null
 * message appear as the text "null".
 */
package cn.tornenia.common.util;

import android.util.Log;

/**
 * 日志输出 (android.util.Log)
 */
public class LogUtil {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
