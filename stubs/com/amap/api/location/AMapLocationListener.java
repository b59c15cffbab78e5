// Stand-in for the AMap location SDK 1.x (com.amap.api.location.AMapLocationListener).
package com.amap.api.location;

import android.location.LocationListener;

/** Receives AMap fixes; also an android LocationListener, as the SDK's was. */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
