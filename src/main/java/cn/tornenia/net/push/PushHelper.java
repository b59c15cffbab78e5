/*
 * Records push-service state only in shared preferences and logs each call; nothing here talks to
 * a push host. Start and stop write 1 or 0 under push_state, bind stores the alias under
 * push_alias, and unbind removes that key. The calls need no particular order, and each overwrites
 * what the last one stored.
 */
package cn.tornenia.net.push;

import android.content.Context;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;

/**
 * 第三方推送服务的开关和别名绑定. 推送服务在外部主机, 这里只在 prefs 中记下推送状态
 * ("push_state": 1 开, 0 关) 和绑定的别名 ("push_alias").
 */
public class PushHelper {

	private static final String Tag = "PushHelper";

	private static final String PREF_STATE = "push_state";

	private static final String PREF_ALIAS = "push_alias";

	public static void startPush() {
		SharedPreferencesUtility.putInt(PREF_STATE, 1);
		LogUtil.info(Tag, "startPush");
	}

	public static void stopPush() {
		SharedPreferencesUtility.putInt(PREF_STATE, 0);
		LogUtil.info(Tag, "stopPush");
	}

	public static void bindAlias(Context context, String alias) {
		SharedPreferencesUtility.putString(PREF_ALIAS, alias);
		LogUtil.info(Tag, "bindAlias " + alias);
	}

	/**
	 * 只解除当前绑定的同名别名.
	 */
	public static void unbindAlias(Context context, String alias) {
		// The stored alias is removed only on an exact match. A null alias, or one that differs
		// from the stored value, leaves preferences unchanged, though the call is still logged.
		if (alias != null && alias.equals(SharedPreferencesUtility.getString(PREF_ALIAS, ""))) {
			SharedPreferencesUtility.remove(PREF_ALIAS);
		}
		LogUtil.info(Tag, "unbindAlias " + alias);
	}
}
