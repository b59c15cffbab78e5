/*
 * A plain ViewPager subclass for the emoji panel; it adds no behaviour, so paging and touch
 * handling are ViewPager's own.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 表情面板的ViewPager
 */
public class ExpressionViewPager extends ViewPager {

	public ExpressionViewPager(Context context) {
		super(context);
	}

	public ExpressionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
