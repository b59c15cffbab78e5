/*
 * Delivers the result of a user search by activity tag to the requesting Handler. The return code
 * lands in arg1. On code 0, each object in "list" is copied into a UserInfo through the fields
 * below and the list is put into obj.
 */
package cn.tornenia.net.action.find;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindUserListByActivityTagAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int donecode = this.getReturnCode(json);

		Handler mHandler = (Handler) this.getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_findUserListByActivityTag);
		msg.arg1 = donecode;
		if (donecode == 0) {
			// Same field set as the search by user tag; fields not named here are not passed to
			// json2Bean.
			String convertField[] = { "userid", "username", "sign", "sex",
					"shead", "vehiclemodelid", "tags", "lng", "lat",
					"latesttime" };

			JSONArray nclubs = json.getJSONArray("list");
			// No list is attached when the server returns an empty array.
			if (nclubs.length() > 0) {
				List<UserInfo> datas = new ArrayList<UserInfo>();
				for (int i = 0, count = nclubs.length(); i < count; i++) {
					JSONObject jsonClub = (JSONObject) JSONHelper.getObject(
							nclubs, i);
					UserInfo club = JSONHelper.json2Bean(jsonClub,
							UserInfo.class, convertField);
					datas.add(club);
				}
				msg.obj = datas;
			}
		}
		// Sent whether or not parsing ran.
		mHandler.sendMessage(msg);
	}

}
