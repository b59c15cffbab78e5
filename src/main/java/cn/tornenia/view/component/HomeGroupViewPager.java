/*
 * Inherits CutomViewPager3 unchanged, so setMoveXOk(false) turns paging off here too.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页聚组派对的ViewPager（与CutomViewPager3相同：可关闭左右滑动）
 */
public class HomeGroupViewPager extends CutomViewPager3 {

	public HomeGroupViewPager(Context context) {
		super(context);
	}

	public HomeGroupViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
