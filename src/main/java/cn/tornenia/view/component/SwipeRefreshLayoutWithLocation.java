/*
 * Extends the pull-to-refresh layout so that a refresh can fetch a location first, and so that an
 * upward swipe at the bottom of the content asks for more data. The layout registers itself as its
 * own refresh listener. onRefresh either reports the cached SysInfo location at once or starts a
 * location request. That request's listener releases the proxy, caches a successful fix in
 * SysInfo, then calls OnRefreshWithLocation. isLoadMore stays true from the moment onLoadMore
 * fires until the caller clears it with setLoadMore(false).
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 下拉刷新时先定位（定位结果存入SysInfo），再回调；滑到列表底部时回调加载更多
 */
public class SwipeRefreshLayoutWithLocation extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

	private static final String Tag = "SwipeRefreshLayoutWithLocation";

	public interface OnRefreshListenerWithLocation {
		void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed);

		void onLoadMore();
	}

	private OnRefreshListenerWithLocation listener;
	// 刷新时是否需要定位
	private boolean isLocationNeed = false;
	// 正在加载更多
	private boolean isLoadMore = false;

	private LocationManagerProxy locationManager;
	private int touchSlop;
	private float downY;

	public SwipeRefreshLayoutWithLocation(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayoutWithLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is the minimum upward travel, in pixels, before a move counts as a load-more swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// super is used because this class is itself the refresh listener. Callers supply an
		// OnRefreshListenerWithLocation instead.
		super.setOnRefreshListener(this);
	}

	public void setIsLocationNeed(boolean isLocationNeed) {
		this.isLocationNeed = isLocationNeed;
	}

	public void setOnRefreshListenerWithLocation(OnRefreshListenerWithLocation listener) {
		this.listener = listener;
	}

	/**
	 * true 开始刷新（与下拉相同：定位后回调），false 结束刷新
	 */
	@Override
	public void setRefreshing(boolean refreshing) {
		// The state is read before super changes it, so onRefresh runs only on a false-to-true
		// change, the same as a pull gesture. Calling setRefreshing(true) twice in a row triggers
		// one refresh.
		boolean wasRefreshing = isRefreshing();
		super.setRefreshing(refreshing);
		if (refreshing && !wasRefreshing) {
			onRefresh();
		}
	}

	/**
	 * false 结束加载更多
	 */
	public void setLoadMore(boolean loadMore) {
		this.isLoadMore = loadMore;
	}

	@Override
	public void onRefresh() {
		if (!isLocationNeed) {
			if (listener != null) {
				// Without location, the last cached location is passed on and flagged as
				// succeeded.
				listener.OnRefreshWithLocation(SysInfo.getLastLocation(), true);
			}
			return;
		}
		// The proxy is created lazily and destroyed after each fix, so each refresh that needs
		// location gets a fresh instance.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(getContext());
		}
		locationManager.requestLocationData("lbs", 60 * 1000, 10, locationListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (locationManager != null) {
			// Cancels any pending request and releases the proxy when the view leaves the window.
			locationManager.removeUpdates(locationListener);
			locationManager.destroy();
			locationManager = null;
		}
		super.onDetachedFromWindow();
	}

	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// 只定位一次
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
			// A fix counts as successful only when an object arrived and its error code equals
			// MapHelper.SUCCESS. Only then is it cached, but the listener gets the location and
			// the flag either way.
			boolean succeed = location != null
					&& location.getAMapException().getErrorCode() == MapHelper.SUCCESS;
			if (succeed) {
				SysInfo.setLastLocation(location);
			}
			LogUtil.info(Tag, "location succeed = " + succeed);
			if (listener != null) {
				listener.OnRefreshWithLocation(location, succeed);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 内容view（SwipeRefreshLayout自带的圆形进度是ImageView） */
	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Skips ImageView children, taken to be the refresh spinner, and returns the first
			// other child. Returns null when there is none.
			if (!(child instanceof ImageView)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Remembers where the gesture started; each later move is compared against it.
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				View target = getTarget();
				// 上滑且内容已到底部：加载更多
				if (downY - ev.getY() > touchSlop && target != null && !target.canScrollVertically(1)
						&& !isLoadMore && !isRefreshing() && listener != null) {
					// Set before the callback so that further moves cannot fire onLoadMore again
					// until setLoadMore(false) is called.
					isLoadMore = true;
					listener.onLoadMore();
				}
				break;
		}
		// The event is always passed on, so the load-more check never consumes touches.
		return super.dispatchTouchEvent(ev);
	}
}
