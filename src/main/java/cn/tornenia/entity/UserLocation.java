/*
 * Holds a city code and a longitude/latitude pair, the same three location fields that DynamicInfo
 * carries.
 */
package cn.tornenia.entity;

/**
 * 用户位置
 */
public class UserLocation extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 城市编码 */
	private String citycode;

	/** 经度 */
	private double lng;

	/** 纬度 */
	private double lat;

	/**
	 * Kept as text rather than a number, as DynamicInfo does.
	 */
	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
