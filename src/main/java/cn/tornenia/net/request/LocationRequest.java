package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.NetworkException;

import java.util.List;

/**
 * 位置上报和附近的人
 */
public interface LocationRequest {

	/**
	 * 上报位置和周围的 wifi
	 */
	public int reportLocation(UserLocation userLocation, List<WifiInfo> wifiList, Object... attachment) throws NetworkException;

	/**
	 * 查询附近的人
	 * @param sex 筛选性别
	 * @param type 类型
	 */
	public int queryUserListNearby(UserLocation userLocation, Pagination page, int sex, int type, Object... attachment) throws NetworkException;
}
