/*
 * Builds JSON bodies for the location report and the nearby-user query and passes them to
 * BaseRequest.sendRequestAttachSequence, returning its int result. Both bodies start from
 * createPacketMessageBody and add citycode, lng and lat from the UserLocation. The report then
 * adds a "list" array of Wi-Fi entries. The query adds sex and type filters and forwards the
 * Pagination alongside the body.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.net.request.common.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置上报 (10301) 和附近的人 (10302)
 */
public class LocationRequestImpl extends BaseRequest implements LocationRequest {

	@Override
	public int reportLocation(UserLocation userLocation, List<WifiInfo> wifiList, Object... attachment) throws NetworkException {
		// userLocation must not be null, because its getters are called directly.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", userLocation.getCitycode());
		JSONHelper.putDouble(body, "lng", userLocation.getLng());
		JSONHelper.putDouble(body, "lat", userLocation.getLat());

		// wifi信息
		JSONArray jsonArray = new JSONArray();
		// A null wifiList still sends an empty "list" array, so the key is always present in the
		// body.
		if (wifiList != null) {
			for (int i = 0; i < wifiList.size(); i++) {
				WifiInfo wifiInfo = wifiList.get(i);
				JSONObject wifiobj = new JSONObject();
				JSONHelper.putString(wifiobj, "ssid", wifiInfo.getSsid());
				JSONHelper.putString(wifiobj, "bssid", wifiInfo.getBssid());
				// The connection flag is sent as 1 or 0, not as a JSON boolean.
				JSONHelper.putInt(wifiobj, "connected", wifiInfo.isConnected() ? 1 : 0);
				JSONHelper.putInt(wifiobj, "level", wifiInfo.getLevel());
				jsonArray.put(wifiobj);
			}
		}
		JSONHelper.putObject(body, "list", jsonArray);

		return this.sendRequestAttachSequence(Command.ID_reportLocation, body, attachment);
	}

	@Override
	public int queryUserListNearby(UserLocation userLocation, Pagination page, int sex, int type, Object... attachment) throws NetworkException {
		// userLocation must not be null here either. Unlike the report, this body has no "list"
		// key.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", userLocation.getCitycode());
		JSONHelper.putDouble(body, "lng", userLocation.getLng());
		JSONHelper.putDouble(body, "lat", userLocation.getLat());
		JSONHelper.putInt(body, "sex", sex);
		JSONHelper.putInt(body, "type", type);
		// The page goes to sendRequestAttachSequence as a separate argument rather than into the
		// body.
		return this.sendRequestAttachSequence(Command.ID_queryUserListNearby, body, page, attachment);
	}
}
