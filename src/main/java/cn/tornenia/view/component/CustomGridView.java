/*
 * Measures a GridView to the full height of all its rows, for use inside a scrolling parent.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在列表、滚动视图中展开全部高度的GridView（条目可点击）
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits the size bits of a MeasureSpec; AT_MOST lets the grid take the
		// height all its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
