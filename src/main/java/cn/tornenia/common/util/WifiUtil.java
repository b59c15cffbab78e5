/*
 * Turns the WifiManager's last scan results into WifiInfo entries and marks the one whose BSSID
 * matches the current connection. init must run first to store the system service taken from the
 * application context; until then getNearWifiList returns an empty list. It reads only the results
 * already available and does not start a scan.
 */
package cn.tornenia.common.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.tornenia.entity.WifiInfo;

/**
 * 附近的 WiFi 热点 (随位置一起上报)
 */
public class WifiUtil {
	private final static String Tag = "WifiUtil";

	private static WifiManager wifiManager = null;

	public static void init(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 最近一次扫描到的热点，当前连接的热点标记为已连接；WiFi 不可用时为空列表
	 */
	@SuppressWarnings("deprecation")
	public static List<WifiInfo> getNearWifiList() {
		List<WifiInfo> list = new ArrayList<WifiInfo>();
		if (wifiManager == null) {
			return list;
		}
		try {
			if (!wifiManager.isWifiEnabled()) {
				return list;
			}
			android.net.wifi.WifiInfo connection = wifiManager.getConnectionInfo();
			String connectedBssid = connection == null ? null : connection.getBSSID();
			List<ScanResult> results = wifiManager.getScanResults();
			if (results == null) {
				return list;
			}
			for (ScanResult result : results) {
				WifiInfo info = new WifiInfo();
				info.setSsid(result.SSID);
				info.setBssid(result.BSSID);
				info.setLevel(result.level);
				// equalsIgnoreCase returns false for a null connected BSSID, so with no connection
				// no entry is marked.
				info.setConnected(result.BSSID != null && result.BSSID.equalsIgnoreCase(connectedBssid));
				list.add(info);
			}
		} catch (SecurityException e) {
			LogUtil.error(Tag, "getNearWifiList: " + e.getMessage());
		}
		return list;
	}
}
