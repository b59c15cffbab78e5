/*
 * Reads the device SDK level and checks whether a package is installed by asking for its package
 * info.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 系统版本、应用是否安装
 */
public class AppUtil {

	public static int getAndroidOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isInstall(Context context, String packageName) {
		try {
			// A missing package throws NameNotFoundException, which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
