/*
 * Lays out children left to right and starts a new row when the next child would pass the
 * available width. onMeasure and onLayout apply the same wrap test to each visible child's slot,
 * its unconstrained measured size plus the four shared margins; the height is the sum of each
 * row's tallest slot.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子view一行放不下时换到下一行（标签）
 */
public class FlowLayout_3_0 extends ViewGroup {

	// 每个子view四周的间距
	private int childLeft, childTop, childRight, childBottom;

	public FlowLayout_3_0(Context context) {
		super(context);
	}

	public FlowLayout_3_0(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Margins are kept here, not in LayoutParams, and apply to every child; changing them re-runs
	 * layout.
	 */
	public void setChildMargin(int left, int top, int right, int bottom) {
		childLeft = left;
		childTop = top;
		childRight = right;
		childBottom = bottom;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;

		int lineWidth = 0, lineHeight = 0, usedWidth = 0, totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children are measured with no limit, so a child wider than the row still gets its
			// natural width.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth() + childLeft + childRight;
			int h = child.getMeasuredHeight() + childTop + childBottom;
			// A row always takes its first child, even an oversized one. Width 100 with slots 40,
			// 40, 40: 80 fits, 120 does not, so the third starts a second row. With an unspecified
			// width everything stays on one row.
			if (!unbounded && lineWidth > 0 && lineWidth + w > maxWidth) {
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w;
			lineHeight = Math.max(lineHeight, h);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth() + childLeft + childRight;
			int h = child.getMeasuredHeight() + childTop + childBottom;
			// Same test as onMeasure, against the laid-out width minus padding; x > paddingLeft
			// means the row already holds a child.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x + childLeft, y + childTop,
					x + childLeft + child.getMeasuredWidth(), y + childTop + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
