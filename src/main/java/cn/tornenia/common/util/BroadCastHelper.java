package cn.tornenia.common.util;

import android.content.Context;
import android.content.Intent;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;

/**
 * 全局广播: 被迫下线 (Constants.BROADCAST_GLOBAL_ACTION_QUIT) 和服务器异常
 * (Constants.BROADCAST_GLOBAL_SERVER_EXCEPTION)，由界面接收后提示 (UIHelper.showExitDialog)
 */
public class BroadCastHelper {

	/** 下线类型 (int)，对应 UIHelper.showExitDialog 的 type */
	public static final String EXTRA_TYPE = "type";
	/** 下线时间 (毫秒) */
	public static final String EXTRA_TIME = "time";

	/**
	 * @param type 下线原因: 0 在别处登录, 1 被禁用, 2 账号异常, 3 服务器忙
	 * @param time 发生时间 (毫秒)
	 */
	public static void broadcastForceLeave(int type, long time) {
		Context context = NightSeApplication.getAppContext();
		Intent intent = new Intent(Constants.BROADCAST_GLOBAL_ACTION_QUIT);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_TIME, time);
		context.sendBroadcast(intent);
	}

	public static void broadcastServerErr() {
		Context context = NightSeApplication.getAppContext();
		context.sendBroadcast(new Intent(Constants.BROADCAST_GLOBAL_SERVER_EXCEPTION));
	}
}
