/*
 * A pair of callbacks that WheelView fires around each drag, passing the wheel itself.
 */
package cn.tornenia.view.component.wheel.widget;

/**
 * 滚轮滚动开始、结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
