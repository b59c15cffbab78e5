/*
 * A ViewPager whose paging can be switched off: with isMoveXOk false it neither intercepts nor
 * consumes touches, so swipes do nothing and children still get their own events.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的ViewPager（只有一页时不能滑）
 */
public class CutomViewPager3 extends ViewPager {

	private boolean isMoveXOk = true;

	public CutomViewPager3(Context context) {
		super(context);
	}

	public CutomViewPager3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMoveXOk(boolean moveXOk) {
		isMoveXOk = moveXOk;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit: when disabled, ViewPager's handling is never reached.
		return isMoveXOk && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isMoveXOk && super.onTouchEvent(ev);
	}
}
