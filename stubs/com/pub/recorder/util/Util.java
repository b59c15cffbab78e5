// Stand-in for the recorder library (com.pub.recorder.util.Util): a confirm dialog.
package com.pub.recorder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class Util {

	/**
	 * Shows a dialog with title and message. Confirming sends what 1 to the handler; with buttons
	 * 2 there is also a cancel button, which sends what 0.
	 */
	public static void showDialog(Context context, String title, String message, int buttons, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
					}
				});
		if (buttons == 2) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			});
		}
		builder.show();
	}
}
