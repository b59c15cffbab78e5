/*
 * Wraps one scrolling child in a vertical LinearLayout with a header above it and, when inflated,
 * a footer below. Every pull only changes the header's top margin: from -headerHeight up to 0
 * reveals the header, down to -2 × headerHeight pushes the column up and reveals the footer. State
 * goes from idle to pulling in onInterceptTouchEvent, to refreshing on release past the threshold,
 * and back to idle when the caller calls the matching complete method; a header refresh may also
 * ask AMap for one location fix.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.qiuou.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 包住一个列表的下拉刷新（头部）、上拉加载更多（底部）布局；下拉时可先定位
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnUpdateLocationListener {
		void onLocation(AMapLocation location);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_HEADER = 1;
	private static final int STATE_PULL_FOOTER = 2;
	private static final int STATE_REFRESH_HEADER = 3;
	private static final int STATE_REFRESH_FOOTER = 4;

	private TextView headerView;
	private TextView footerView;
	private int headerHeight;
	private int state = STATE_IDLE;
	private float lastY;
	private int touchSlop;

	private boolean hideFooter = false;
	private boolean locationNeed = true;

	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterRefreshListener footerRefreshListener;
	private OnUpdateLocationListener locationListener;
	private LocationManagerProxy locationManager;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = createStateView();
		headerView.setText(R.string.views_pull_down_refresh);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to its height (50dp, e.g. 150 px at density 3) keeps the header
		// just above the visible area at rest.
		lp.topMargin = -headerHeight;
		addView(headerView, 0, lp);
	}

	private TextView createStateView() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 底部放在内容之后
		footerView = createStateView();
		footerView.setText(R.string.views_pull_up_more);
		footerView.setVisibility(hideFooter ? View.GONE : View.VISIBLE);
		addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	public void setLocationListener(OnUpdateLocationListener listener) {
		locationListener = listener;
	}

	public void setLocationNeed(boolean locationNeed) {
		this.locationNeed = locationNeed;
	}

	public void setHideFooter(boolean hideFooter) {
		this.hideFooter = hideFooter;
		if (footerView != null) {
			footerView.setVisibility(hideFooter ? View.GONE : View.VISIBLE);
		}
	}

	/** 显示头部刷新状态并回调下拉刷新 */
	public void setRefreshing() {
		// Margin 0 shows the whole header. Called directly, it skips the location request that a
		// released pull adds.
		setHeaderMargin(0);
		state = STATE_REFRESH_HEADER;
		headerView.setText(R.string.views_refreshing);
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		setHeaderMargin(-headerHeight);
		headerView.setText(R.string.views_pull_down_refresh);
		// Only leaves a header refresh, so a footer state is not reset.
		if (state == STATE_REFRESH_HEADER) {
			state = STATE_IDLE;
		}
	}

	public void onFooterRefreshComplete() {
		// The footer was revealed through the header margin, so resetting that margin hides it.
		setHeaderMargin(-headerHeight);
		if (footerView != null) {
			footerView.setText(R.string.views_pull_up_more);
		}
		if (state == STATE_REFRESH_FOOTER) {
			state = STATE_IDLE;
		}
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = margin;
		headerView.setLayoutParams(lp);
	}

	private int getHeaderMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	/** 被包住的内容（头部之后的第一个子view） */
	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESH_HEADER || state == STATE_REFRESH_FOOTER) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// lastY is not updated on MOVE here, so dy is the distance from the DOWN point and
				// the first MOVE in onTouchEvent applies it in full.
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - lastY;
				View content = getContent();
				if (content == null) {
					break;
				}
				// Pull down only when the content cannot scroll further up (-1); pull up only at
				// the bottom (1) with the footer enabled. While refreshing nothing is intercepted;
				// returning true sends the rest of the gesture to onTouchEvent.
				if (dy > touchSlop && !content.canScrollVertically(-1)) {
					state = STATE_PULL_HEADER;
					return true;
				}
				if (dy < -touchSlop && !hideFooter && !content.canScrollVertically(1)) {
					state = STATE_PULL_FOOTER;
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != STATE_PULL_HEADER && state != STATE_PULL_FOOTER) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Half the finger movement moves the margin, giving resistance: 40 px down adds
				// 20.
				int margin = getHeaderMargin() + (int) (dy / 2);
				if (state == STATE_PULL_HEADER) {
					// With headerHeight 150 the margin goes from -150 to 0 after about 300 px of
					// finger travel, which switches the text to release.
					margin = Math.max(-headerHeight, margin);
					headerView.setText(margin >= 0 ? R.string.views_release_refresh : R.string.views_pull_down_refresh);
				} else {
					// Footer pulls stay between -2 × headerHeight and -headerHeight; at the lower
					// bound the footer is fully in view.
					margin = Math.min(-headerHeight, Math.max(-2 * headerHeight, margin));
					footerView.setText(margin <= -2 * headerHeight ? R.string.views_release_more : R.string.views_pull_up_more);
				}
				setHeaderMargin(margin);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int m = getHeaderMargin();
				// CANCEL is treated like UP, so a cancelled pull past the threshold still
				// refreshes; below it the header snaps back to rest.
				if (state == STATE_PULL_HEADER && m >= 0) {
					headerRefresh();
				} else if (state == STATE_PULL_FOOTER && m <= -2 * headerHeight) {
					footerRefresh();
				} else {
					setHeaderMargin(-headerHeight);
					state = STATE_IDLE;
				}
				break;
		}
		return true;
	}

	private void headerRefresh() {
		setRefreshing();
		// Location is requested after the refresh listener runs, and only when both locationNeed
		// and a location listener are set.
		if (locationNeed && locationListener != null) {
			requestLocation();
		}
	}

	private void footerRefresh() {
		state = STATE_REFRESH_FOOTER;
		setHeaderMargin(-2 * headerHeight);
		footerView.setText(R.string.views_loading);
		if (footerRefreshListener != null) {
			footerRefreshListener.onFooterRefresh(this);
		}
	}

	private void requestLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(getContext());
		}
		// The listener removes itself on its first callback, so each request delivers only one
		// fix.
		locationManager.requestLocationData("lbs", 60 * 1000, 10, amapListener);
	}

	private AMapLocationListener amapListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// 只定位一次
			locationManager.removeUpdates(this);
			// Destroying and clearing the manager makes the next request create a new one.
			locationManager.destroy();
			locationManager = null;
			// The fix is cached only when its error code equals MapHelper.SUCCESS; the listener
			// below is still called on failure or with null, so it must handle both.
			if (location != null && location.getAMapException().getErrorCode() == MapHelper.SUCCESS) {
				SysInfo.setLastLocation(location);
			}
			if (locationListener != null) {
				locationListener.onLocation(location);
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
}
