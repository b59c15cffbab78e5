/*
 * A GridView whose onTouchEvent always returns false without calling the superclass, so the grid
 * itself neither scrolls nor handles item taps from touch, and those touches go back to its
 * parent.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Description GridView,不能响应onTouch事件
 * 
 */
public class NoClickGridView_3_0 extends GridView {

	public NoClickGridView_3_0(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoClickGridView_3_0(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoClickGridView_3_0(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
