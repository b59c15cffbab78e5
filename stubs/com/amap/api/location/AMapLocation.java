// Stand-in for the AMap location SDK 1.x (com.amap.api.location.AMapLocation): an android Location with city data.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/** A location fix with the city code, city, district and address of the place. */
public class AMapLocation extends Location {

	private String cityCode;
	String city;
	String district;
	String address;
	AMapLocException aMapException = new AMapLocException(0, "success");

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	/** The error of this fix; its code is 0 when the fix succeeded. */
	public AMapLocException getAMapException() {
		return aMapException;
	}
}
