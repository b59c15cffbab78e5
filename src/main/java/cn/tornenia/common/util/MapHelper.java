/*
 * Holds integer codes that callers compare with location error codes. It also shows a dialog for a
 * failed location fix, with a button that opens the system location settings.
 */
package cn.tornenia.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 定位结果码 (与 AMapException.getErrorCode() 比较) 及定位失败提示
 */
public class MapHelper {

	/** 定位成功 */
	public static final int SUCCESS = 0;
	/** 未知错误 */
	public static final int ERRORCODE_UNKONW_ERROE = 8;
	/** 没有定位权限 */
	public static final int ERRORCODE_LOCATION_PERMISSION_FORBIDDEN = 12;
	/** 定位结果中没有城市 */
	public static final int ERRORCODE_NOT_CITY = 13;

	/**
	 * 提示打开定位服务，可跳到系统定位设置
	 */
	public static void showDialogForLocation(final Activity activity) {
		// No dialog is built for a missing or finishing Activity, because a dialog attached to a
		// closing window can fail to show.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The cancel button passes a null listener, which only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle("定位失败")
				.setMessage("无法获取您的位置，请在系统设置中打开定位服务并允许本应用使用定位权限")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system location source settings screen from the same Activity.
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
