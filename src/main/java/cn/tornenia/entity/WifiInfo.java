/*
 * Plain holder for one scanned Wi-Fi network: ssid, bssid, signal level and whether it is the
 * current connection. It has no logic beyond getters and setters.
 */
package cn.tornenia.entity;

/**
 * 扫描到的wifi
 */
public class WifiInfo {

	private String ssid;

	private String bssid;

	/** 信号强度 */
	private int level;

	/** 是否当前连接 */
	private boolean connected;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
