// Stand-in for the AMap search SDK 2.x (com.amap.api.services.geocoder.GeocodeSearch): geocoding with no geocode service behind it.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No geocode service is reachable here, so a reverse geocode answers, on the main looper, with
 * code 0 and an address that has no text.
 */
public class GeocodeSearch {

	/** AMap's own (GCJ-02) coordinates. */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(null)), 0);
			}
		});
	}
}
