/*
 * Turns a nearby-users reply packet into a list of NearByUserinfo objects and hands it to the
 * Handler attached to the packet. The return code always goes into arg1, but only a zero code
 * fills obj with the list, so a receiver must check arg1 before it casts obj.
 */
package cn.tornenia.net.action.location;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.NearByUserinfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近有缘人action
 */
public class QueryUserListNearbyAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		// The attachment must be a Handler, or the cast fails with ClassCastException before any
		// message is sent.
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryUserListNearby);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			List<NearByUserinfo> persons = new ArrayList<NearByUserinfo>();
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				NearByUserinfo nearByUserinfo = new NearByUserinfo();
				// Only these keys are copied into UserInfo, and the array is rebuilt on each pass
				// of the loop.
				String[] convertField = { "userid", "username", "sign",
						"birthday", "sex", "shead", "lng", "lat", "medal",
						"tags", "vehiclemodelid", "prove", "height", "income",
						"vip", "imu" };
				UserInfo userInfo = JSONHelper.json2Bean(
						list.getJSONObject(i), UserInfo.class, convertField);
				// Overwrites the creation time with "latesttime", which getLong requires to be
				// present in every element.
				userInfo.setCreatetime(list.getJSONObject(i).getLong("latesttime"));// 注册时间变成最迟活跃时间

				nearByUserinfo.setUserInfo(userInfo);
				// A missing distance becomes 0 and a missing fivespot becomes an empty string.
				nearByUserinfo.setDistance(JSONHelper.getInt(list.getJSONObject(i), "distance", 0) );
				nearByUserinfo.setFivespot(JSONHelper.getString(list.getJSONObject(i), "fivespot", ""));
				persons.add(nearByUserinfo);
			}
			msg.obj = persons;
		}
		hd.sendMessage(msg);// 因为boby里面带了返回码，因此handler里面直接取得返回码

	}

}
