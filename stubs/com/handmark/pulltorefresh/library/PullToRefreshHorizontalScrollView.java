// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A HorizontalScrollView that refreshes when dragged past its left or right edge. */
public class PullToRefreshHorizontalScrollView extends PullToRefreshBase<HorizontalScrollView> {

	public PullToRefreshHorizontalScrollView(Context context) {
		super(context);
	}

	public PullToRefreshHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HorizontalScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new HorizontalScrollView(context) {
			@Override
			protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
					int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
				// Refresh starts at the first touch scroll beyond an edge; the library instead
				// needs a pull past a set distance and a release.
				if (isTouchEvent) {
					if (deltaX > 0 && scrollX + deltaX > scrollRangeX) {
						onPulledPastEdge(true);
					} else if (deltaX < 0 && scrollX + deltaX < 0) {
						onPulledPastEdge(false);
					}
				}
				return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
						maxOverScrollX, maxOverScrollY, isTouchEvent);
			}
		};
	}
}
