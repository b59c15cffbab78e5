/*
 * Computes the great-circle distance in metres between two points and turns a distance into
 * display text: whole metres below 1 km, and kilometres with one decimal from 1 km up. Point
 * arguments are given longitude first. clubFromatDistance uses the same formatting rule but
 * returns null for invalid input.
 */
package cn.tornenia.common.util;

import java.text.DecimalFormat;

/**
 * 两点距离及其显示文字
 */
public class LocationUtility {

	/** 地球半径 (米) */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 两个经纬度之间的球面距离 (米)
	 */
	public static double getDistanceBetweenTwoPoint(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine form, where a and b are the latitude and longitude differences in radians.
		// Example: two points one degree of latitude apart on one meridian give a ≈ 0.017453 rad
		// and s = a, so the distance is 0.017453 × 6378137 ≈ 111319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 两点距离的显示文字
	 */
	public static String getDefineDistance(double lng1, double lat1, double lng2, double lat2) {
		return formatDistance(getDistanceBetweenTwoPoint(lng1, lat1, lng2, lat2));
	}

	/**
	 * 服务器给出的距离 (米) 的显示文字
	 */
	public static String getDefineDistance(double distance) {
		return formatDistance(distance);
	}

	/**
	 * 1 公里以内按米，其余按公里保留一位小数
	 */
	public static String formatDistance(double distance) {
		if (distance < 1000) {
			// The int cast truncates, so 999.9 becomes "999m".
			return (int) distance + "m";
		}
		// "0.0" keeps one decimal: 1234 m becomes 1.234, shown as "1.2km".
		return new DecimalFormat("0.0").format(distance / 1000) + "km";
	}

	/**
	 * 店铺距离，距离无效 (负数或非数) 时为 null
	 */
	public static String clubFromatDistance(double distance) {
		// NaN and negative values give null instead of text; any other value is formatted exactly
		// as in formatDistance.
		if (Double.isNaN(distance) || distance < 0) {
			return null;
		}
		if (distance < 1000) {
			return (int) distance + "m";
		}
		return new DecimalFormat("0.0").format(distance / 1000) + "km";
	}
}
