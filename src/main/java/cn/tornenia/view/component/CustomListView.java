/*
 * Measures a ListView to the height of all its items, so an enclosing scroll view does the
 * scrolling.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在滚动视图中展开全部高度的ListView
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted by 2 to fit a MeasureSpec's size bits; AT_MOST lets the list grow to its content
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
