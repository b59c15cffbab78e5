/*
 * Keeps at most one ProgressDialog in a static field. Each show method first closes the current
 * dialog, then builds a spinner dialog on the given Context, and closeDefalutProgerss dismisses it
 * and forgets it.
 */
package cn.tornenia.common.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待框
 */
public class ProgressDialogUtil {

	private static ProgressDialog progressDialog = null;

	/**
	 * 带文字的等待框，可用返回键取消
	 */
	public static void showDefaultProgerss(Context context, String message) {
		show(context, message, true);
	}

	/**
	 * 带文字的等待框，不能取消
	 */
	public static void showStyle1Progerss(Context context, String message) {
		show(context, message, false);
	}

	/**
	 * 只有转圈的等待框，不能取消
	 */
	public static void showStyle2Progerss(Context context) {
		show(context, null, false);
	}

	private static void show(Context context, String message, boolean cancelable) {
		// Closing first keeps the single-dialog rule, so a second call replaces the open dialog
		// instead of stacking a new one on it.
		closeDefalutProgerss();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A null or blank message leaves only the spinner.
		if (StringUtility.isNotBlank(message)) {
			progressDialog.setMessage(message);
		}
		progressDialog.setCancelable(cancelable);
		// Touching outside never closes the dialog, even in the cancelable variant; only Back
		// does.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void closeDefalutProgerss() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属界面已销毁
			}
			// The field is cleared even when dismiss threw, so the next show starts from an empty
			// slot.
			progressDialog = null;
		}
	}
}
