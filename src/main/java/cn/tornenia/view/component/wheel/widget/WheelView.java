/*
 * Draws a vertical picker that shows the selected item between two centre lines, with its
 * neighbours above and below; dragging changes the selection. Touch moves add to scrollOffset,
 * which shifts every drawn label. Each time the offset passes half an item height, currentItem
 * steps by one and the offset shrinks by one item height. Lifting the finger resets the offset to
 * zero, so the wheel snaps onto the selection. Scroll listeners hear "started" on the first move
 * of a drag and "finished" on up or cancel.
 */
package cn.tornenia.view.component.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 滚轮选择器：显示当前项及上下若干项，上下拖动选择
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private int itemHeight;

	// 拖动
	private float lastY;
	private float scrollOffset;
	private boolean isScrolling;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		// Each row is twice the text size. With the default font scale at density 2, 18sp is 36px
		// of text in 72px rows.
		itemHeight = (int) (textSize * 2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		viewAdapter = adapter;
		int count = getItemsCount();
		// Keeps the selection in range when the new adapter is shorter. An empty adapter leaves 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidate();
	}

	/** 超出范围的位置取最近的一端 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (index >= count) {
			index = count - 1;
		}
		if (index < 0) {
			index = 0;
		}
		currentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits visibleItems rows plus padding unless the parent's spec says otherwise.
		// 5 rows of 72px give 360px.
		int height = resolveSize(visibleItems * itemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int count = getItemsCount();
		// Draws one extra row beyond the visible half on each side, so labels sliding in during a
		// drag are already drawn. For 5 visible items this covers currentItem-3 to currentItem+3.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(i);
			if (text == null) {
				continue;
			}
			// Rows are spaced itemHeight apart around the centre, and all of them shift by the
			// live drag offset.
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// Moves the baseline so the text is centred vertically on y instead of sitting on it.
			float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text.toString(), centerX, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty means the wheel does not take the gesture at all.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Keeps a parent, such as a scroll view, from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isScrolling) {
					isScrolling = true;
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingStarted(this);
					}
				}
				// Moving the finger down is positive and moves toward earlier items. With 72px
				// rows, a 100px downward drag passes 36, so currentItem drops by one and the
				// offset becomes 28.
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				// 拖过一项的高度就换一项
				while (scrollOffset > itemHeight / 2f && currentItem > 0) {
					currentItem--;
					scrollOffset -= itemHeight;
				}
				// The currentItem limits stop the stepping at either end, so the offset can keep
				// growing there until release.
				while (scrollOffset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
					currentItem++;
					scrollOffset += itemHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Dropping the leftover offset snaps the drawing back onto the selected item; no
				// animation follows.
				scrollOffset = 0;
				invalidate();
				if (isScrolling) {
					isScrolling = false;
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingFinished(this);
					}
				}
				break;
		}
		return true;
	}
}
