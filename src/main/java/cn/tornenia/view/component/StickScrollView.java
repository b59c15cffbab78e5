/*
 * Fades the background of a chosen view as this scroll view scrolls. Each scroll change and each
 * setAlphaView call run updateAlpha, which maps the vertical offset linearly onto a background
 * alpha from 0 to 255.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动时渐变头部背景的ScrollView：顶部时头部背景透明，向下滚动后逐渐不透明
 */
public class StickScrollView extends ScrollView {

	private View alphaView;

	public StickScrollView(Context context) {
		super(context);
	}

	public StickScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlphaView(View view) {
		alphaView = view;
		// Applies the current offset at once, so the view is right before the next scroll happens.
		updateAlpha(getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateAlpha(t);
	}

	private void updateAlpha(int scrollY) {
		if (alphaView == null) {
			return;
		}
		// 滚过200dp时完全不透明
		float distance = 200 * getResources().getDisplayMetrics().density;
		// The result is clamped to 0..1. At density 2 the distance is 400px, so scrollY 100 gives
		// 0.25 and an alpha of 63.
		float fraction = Math.min(1f, Math.max(0f, scrollY / distance));
		Drawable background = alphaView.getBackground();
		if (background != null) {
			// mutate() keeps this alpha change from reaching other views that share the same
			// drawable state.
			background.mutate().setAlpha((int) (255 * fraction));
		}
	}
}
