/*
 * Posts one status-bar notification per notification type, after init has stored the application
 * context, the title and the NotificationManager in static fields. doNotify reads the user's
 * settings JSON from preferences and builds a PendingIntent that relaunches the app with the
 * source id and type as extras. It then applies sound and vibration; on Android 8 and later these
 * come from a channel picked by channelFor. The type number is both the notification id and the
 * PendingIntent request code, so cancel(type) removes what doNotify posted for that type.
 */
package cn.tornenia.common.util;

import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import cn.tornenia.common.Constants;

/**
 * 状态栏消息提醒。每种提醒类型 (Constants.Notify) 占一个通知，新消息替换旧的；
 * 按用户的提醒设置 (Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT) 决定是否提醒、是否显示内容、声音和振动。
 */
public class NotificationHelper {
	private final static String Tag = "NotificationHelper";
	private static final String CHANNEL_ID = "nightse_msg";

	/** 点开通知进入应用时带上的目标 id 和类型 */
	public static final String EXTRA_NOTIFY_ID = "notify_id";
	public static final String EXTRA_NOTIFY_TYPE = "notify_type";

	/**
	 * These three fields are set only by init; until then manager is null, and both doNotify and
	 * cancel do nothing.
	 */
	private static Context mContext;
	private static String mTitle;
	private static NotificationManager manager;

	public static void init(Context context, String title) {
		mContext = context.getApplicationContext();
		mTitle = title;
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; this base channel is the one used when sound and
		// vibration are both on.
		if (Build.VERSION.SDK_INT >= 26 && manager != null) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
		}
	}

	/**
	 * @param id 消息来源 (用户、群、派对、聊天室 id)
	 * @param content 提醒文字
	 * @param notifyType 提醒类型 (Constants.Notify，如 10 聊天消息、13 聊天室消息)，也是通知的编号
	 */
	@SuppressWarnings("deprecation")
	public static void doNotify(long id, String content, int notifyType) {
		if (manager == null) {
			LogUtil.error(Tag, "doNotify before init");
			return;
		}
		JSONObject setting = JSONHelper.string2JSONObject(SharedPreferencesUtility.getString(
				Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, ""));
		// 未设置时全部打开
		if (!setting.optBoolean(Constants.Notify.NOTIFY_OPEN_RECIVE_MSG, true)) {
			return;
		}
		// With message preview turned off, a fixed text replaces the content in both the body and
		// the ticker.
		String text = setting.optBoolean(Constants.Notify.NOTIFY_OPEN_SHOW_MSG_CONTENT, true) ? content
				: "您收到一条新消息";

		// The app's launcher intent is reused so that a tap reopens the app; the fallback intent
		// names only the package.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		if (intent == null) {
			intent = new Intent();
			intent.setPackage(mContext.getPackageName());
		}
		intent.putExtra(EXTRA_NOTIFY_ID, id);
		intent.putExtra(EXTRA_NOTIFY_TYPE, notifyType);
		// Using notifyType as the request code gives each type its own PendingIntent, and
		// FLAG_UPDATE_CURRENT lets a newer notification of that type replace the extras, so a tap
		// carries the latest source id.
		PendingIntent pending = PendingIntent.getActivity(mContext, notifyType, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		boolean sound = setting.optBoolean(Constants.Notify.NOTIFY_OPEN_SHOW_VOICE, true);
		boolean vibrate = setting.optBoolean(Constants.Notify.NOTIFY_OPEN_SHOW_VIBER, true);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(mContext, channelFor(sound, vibrate))
				: new Notification.Builder(mContext);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(mTitle).setContentText(text)
				.setTicker(text).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(pending);
		// Only vibration goes through the defaults. The sound is set explicitly to the default
		// notification ringtone, so a value of 0 adds no default sound or lights.
		int defaults = 0;
		if (sound) {
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		// An earlier notification with the same type id is replaced rather than stacked.
		manager.notify(notifyType, builder.build());
	}

	/** Android 8 及以上声音和振动由通知渠道决定，按设置选用对应渠道 */
	private static String channelFor(boolean sound, boolean vibrate) {
		if (sound && vibrate) {
			return CHANNEL_ID;
		}
		// Example: sound off and vibration on give CHANNEL_ID + "_mute"; both off give CHANNEL_ID
		// + "_mute_still". Separate ids are needed because createNotificationChannel on an
		// existing id does not change that channel's sound or vibration.
		String channelId = CHANNEL_ID + (sound ? "" : "_mute") + (vibrate ? "" : "_still");
		NotificationChannel channel = new NotificationChannel(channelId, mTitle,
				NotificationManager.IMPORTANCE_DEFAULT);
		if (!sound) {
			channel.setSound(null, null);
		}
		channel.enableVibration(vibrate);
		manager.createNotificationChannel(channel);
		return channelId;
	}

	/**
	 * Removes the notification posted for this type; before init it does nothing.
	 */
	public static void cancel(int notifyType) {
		if (manager != null) {
			manager.cancel(notifyType);
		}
	}
}
