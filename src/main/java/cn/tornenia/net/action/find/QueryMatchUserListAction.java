/*
 * Handles the list of matched users. On code 0, each entry is mapped to a UserInfo and its
 * "reason" is placed into the sign field. Every user is then saved to the local user table, and
 * the list is sent to the Handler in obj with the return code in arg1.
 */
package cn.tornenia.net.action.find;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMatchUserListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int donecode = this.getReturnCode(json);

		Handler mHandler = (Handler) this.getAttatchment(packet);
		Message msg = mHandler
				.obtainMessage(Command.ID_queryMatchUserList);
		msg.arg1 = donecode;

		if (donecode == 0) {
			String convertField[] = { "userid", "username", "sex", "shead",
					"birthday", "vehiclemodelid", "tags", "lng", "lat",
					"latesttime", "height", "income", "tags", "vip" };

			JSONArray nclubs = json.getJSONArray("list");
			if (nclubs.length() > 0) {
				List<UserInfo> datas = new ArrayList<UserInfo>();
				for (int i = 0, count = nclubs.length(); i < count; i++) {
					JSONObject jsonClub = (JSONObject) JSONHelper.getObject(
							nclubs, i);
					UserInfo club = JSONHelper.json2Bean(jsonClub,
							UserInfo.class, convertField);
					//在个性签名中放入一句匹配说明
					String reason = JSONHelper.getString(jsonClub, "reason", "");
					club.setSign(reason);
					datas.add(club);
				}
				
				// Users are stored with the reason as their sign. Storing happens before
				// sendMessage, so the rows exist by the time the receiver handles the message.
				UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
				dbUserInfoAdapter.open();
				for (UserInfo userInfo : datas) {
					dbUserInfoAdapter.saveUsers(userInfo);
				}
				// Closed only after all saves; the adapter is opened once for the whole list.
				dbUserInfoAdapter.close();
				
				msg.obj = datas;
			}
		}
		mHandler.sendMessage(msg);
	}

}
