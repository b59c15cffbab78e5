// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.utils.Log): the SDK's log helper.
package com.umeng.socialize.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
