/*
 * Reads device identifiers from the application context and from Build fields. getAndroidIMEI
 * tries the telephony device id first and falls back to the settings ANDROID_ID.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.tornenia.NightSeApplication;

/**
 * 设备信息
 */
public class SystemUtils {

	/**
	 * 设备 IMEI; 读不到 (无权限、无电话模块) 时用 ANDROID_ID，再没有时为空串
	 */
	@SuppressWarnings("deprecation")
	public static String getAndroidIMEI() {
		Context context = NightSeApplication.getAppContext();
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, including a SecurityException when phone-state permission is missing,
			// is treated as having no IMEI.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			imei = null;
		}
		if (StringUtility.isBlank(imei)) {
			// The fallback is also used when getDeviceId returned null or a blank string.
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The result is never null; callers get "" when both sources are empty.
		return imei == null ? "" : imei;
	}

	public static String getAndroidManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getAndroidModel() {
		return Build.MODEL;
	}

	public static String getAndroidVersionRelease() {
		return Build.VERSION.RELEASE;
	}
}
