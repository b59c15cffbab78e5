// Stand-in for Umeng analytics 5.x (com.umeng.analytics.MobclickAgent): an analytics service; every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

/** Usage statistics go to no service here, so each call does nothing. */
public class MobclickAgent {

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
