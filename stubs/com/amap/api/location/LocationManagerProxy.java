// Stand-in for the AMap location SDK 1.x (com.amap.api.location.LocationManagerProxy): a location device.
package com.amap.api.location;

import android.content.Context;
import android.location.Criteria;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.ArrayList;
import java.util.List;

/**
 * The location device. Each request is answered with one fix through the listener on the main
 * looper. The fix is the place that the system properties name:
 * location.lat, location.lng (degrees), location.citycode, location.city, location.district,
 * location.address; defaults are central Beijing. location.error set to a code other than 0 makes
 * the device fail: the fix then carries that error code and no coordinates.
 */
public class LocationManagerProxy {

	private static LocationManagerProxy sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Requests not answered yet. */
	private final List<Request> mPending = new ArrayList<Request>();

	private LocationManagerProxy(Context context) {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy(context);
		}
		return sInstance;
	}

	/** Every provider gives the same fix here; the network one is named. */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return "lbs";
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, listener);
	}

	/** Drops the listener's unanswered requests. */
	public void removeUpdates(AMapLocationListener listener) {
		synchronized (mPending) {
			for (int i = mPending.size() - 1; i >= 0; i--) {
				if (mPending.get(i).listener == listener) {
					mHandler.removeCallbacks(mPending.remove(i));
				}
			}
		}
	}

	/** Releases this proxy: the next getInstance makes a new one. */
	public void destroy() {
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	/** The SDK's misspelt name for destroy(). */
	public void destory() {
		destroy();
	}

	private void request(String provider, AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		Request r = new Request(provider, listener);
		synchronized (mPending) {
			mPending.add(r);
		}
		mHandler.post(r);
	}

	private static AMapLocation currentFix(String provider) {
		AMapLocation loc = new AMapLocation(provider == null ? "lbs" : provider);
		int error = Integer.getInteger("location.error", 0);
		loc.setTime(System.currentTimeMillis());
		if (error != 0) {
			loc.aMapException = new AMapLocException(error, "location failed");
			return loc;
		}
		loc.setLatitude(Double.parseDouble(System.getProperty("location.lat", "39.908692")));
		loc.setLongitude(Double.parseDouble(System.getProperty("location.lng", "116.397477")));
		loc.setAccuracy(30f);
		loc.setCityCode(System.getProperty("location.citycode", "010"));
		loc.city = System.getProperty("location.city", "北京市");
		loc.district = System.getProperty("location.district", "东城区");
		loc.address = System.getProperty("location.address", "北京市东城区东长安街");
		return loc;
	}

	private final class Request implements Runnable {
		final String provider;
		final AMapLocationListener listener;

		Request(String provider, AMapLocationListener listener) {
			this.provider = provider;
			this.listener = listener;
		}

		@Override
		public void run() {
			synchronized (mPending) {
				if (!mPending.remove(this)) {
					return;
				}
			}
			listener.onLocationChanged(currentFix(provider));
		}
	}
}
