/*
 * Holds a nearby place's name and address as two plain strings, with getters and setters and no
 * checks.
 */
package cn.tornenia.entity.sina;

/**
 * 新浪周边商户
 */
public class SinaLocationInfo {

	/** 名称 */
	private String title;

	/** 地址 */
	private String address;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
