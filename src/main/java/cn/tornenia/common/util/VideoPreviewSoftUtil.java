/*
 * Resizes the first child of the activity's content frame so it fits the visible window area when
 * the keyboard opens, and restores it to the full root height when the keyboard closes.
 * assistActivity only creates an instance. That instance stays alive through the layout listener
 * the constructor registers. On each global layout pass, possiblyResizeChildOfContent compares the
 * visible bottom with the last value it handled and resizes only when that value changed. If the
 * content frame has no child yet, nothing is registered.
 */
package cn.tornenia.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏界面弹出软键盘时，把内容区高度缩到键盘上方的可见区域 (全屏时 adjustResize 不起作用)
 */
public class VideoPreviewSoftUtil {

	public static void assistActivity(Activity activity) {
		new VideoPreviewSoftUtil(activity);
	}

	private final View mChildOfContent;
	private final FrameLayout.LayoutParams frameLayoutParams;
	/**
	 * Starts at 0, so the first layout pass always sets the height explicitly.
	 */
	private int usableHeightPrevious;

	private VideoPreviewSoftUtil(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		frameLayoutParams = mChildOfContent == null ? null
				: (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
		if (mChildOfContent != null) {
			mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							possiblyResizeChildOfContent();
						}
					});
		}
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// Example: a root height of 1920 and a visible bottom of 1100 give a difference of
			// 820. That is above 1920 / 4 = 480, so the child height becomes 1100. A difference of
			// a quarter or less counts as no keyboard.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// 键盘弹出
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				// 键盘收起
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return r.bottom;
	}
}
