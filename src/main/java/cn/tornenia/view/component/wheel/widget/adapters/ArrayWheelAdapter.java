/*
 * Exposes an array to WheelView as a count plus text for each index, and treats a null array as
 * empty.
 */
package cn.tornenia.view.component.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			T item = items[index];
			// CharSequence items are returned as they are; anything else goes through
			// String.valueOf, so a null element reads "null". An out-of-range index gives null,
			// which WheelView skips.
			return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
		}
		return null;
	}
}
