/*
 * Adds the UpdateHandle callback interface to PullToRefreshView; the view itself is unchanged and
 * nothing here calls the interface.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

/**
 * 下拉刷新（即PullToRefreshView）与它的刷新回调
 */
public class PullToRefresh extends PullToRefreshView {

	public interface UpdateHandle {
		/** 下拉刷新 */
		void onUpdate();

		/** 定位后刷新 */
		void onUpdate(Location loc);

		void onCancel();
	}

	public PullToRefresh(Context context) {
		super(context);
	}

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
