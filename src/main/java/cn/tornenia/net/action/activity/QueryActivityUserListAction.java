/*
 * Builds the member list of a party activity from the server's reply and hands it to the packet's
 * Handler. The return code goes in arg1, and on success obj holds a List of GroupMember.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 返回 活动用户列表 信息（10613）
 */
public class QueryActivityUserListAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		Handler hd = (Handler) getAttatchment(pMessage);
		Message msg = hd.obtainMessage(Command.ID_queryActivityUserList);
		JSONObject body = getBodyObject(pMessage);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;

		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<GroupMember> userList = new ArrayList<GroupMember>();
			// On success the "list" key is required: getJSONArray throws if it is absent, and the
			// Handler then receives no message.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				UserInfo userInfo = JSONHelper.json2Bean(list.getJSONObject(i), UserInfo.class,
						"userid", "username", "sign", "shead", "mobile","tags");

				GroupMember gm  = new GroupMember();
				gm.setUserInfo(userInfo);
				// Every entry gets type 0, and no field of the reply can set a different type.
				gm.setType(0);
				userList.add(gm);
			}
			msg.obj = userList;
		}

		hd.sendMessage(msg);
	}
}
