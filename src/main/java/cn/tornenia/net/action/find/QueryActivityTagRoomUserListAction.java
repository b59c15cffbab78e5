/*
 * Hands the member list of an activity tag room to the requesting Handler. arg1 takes the return
 * code. On code 0, each "list" entry is mapped to a UserInfo and the list is put into obj.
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

public class QueryActivityTagRoomUserListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int donecode = this.getReturnCode(json);

		Handler mHandler = (Handler) this.getAttatchment(packet);
		Message msg = mHandler
				.obtainMessage(Command.ID_queryActivityTagRoomUserList);
		msg.arg1 = donecode;

		if (donecode == 0) {
			// This set is wider than the search actions' set: it adds birthday, medal, prove,
			// height, income and vip, so member entries carry more profile data.
			String convertField[] = { "userid", "username", "sign",
					"birthday", "sex", "shead", "lng", "lat", "medal", "tags",
					"vehiclemodelid", "prove", "height", "income", "vip",
					"latesttime" };

			JSONArray nclubs = json.getJSONArray("list");
			// An empty member list leaves obj null.
			if (nclubs.length() > 0) {
				List<UserInfo> datas = new ArrayList<UserInfo>();
				for (int i = 0, count = nclubs.length(); i < count; i++) {
					JSONObject jsonInfo = (JSONObject) JSONHelper.getObject(
							nclubs, i);
					UserInfo info = JSONHelper.json2Bean(jsonInfo,
							UserInfo.class, convertField);
					datas.add(info);
				}
				msg.obj = datas;
			}
		}
		mHandler.sendMessage(msg);
	}

}
