/*
 * Builds a group's member list from the reply and sends it to the Handler attached to the request.
 * Each list entry yields a UserInfo, wrapped in a GroupMember together with the entry's role type,
 * alias and value.
 */
package cn.tornenia.net.action.group;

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
 * 聚组成员列表 应答: what=10513, arg1=doneCode, obj=List&lt;GroupMember&gt;(成功时)
 * list 每项为用户字段加 type(0 成员,1 群主,2 管理)、alias、value
 */
public class QueryGroupUserListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		// Without a Handler the reply is dropped before the list is parsed.
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(Command.ID_queryGroupUserList);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<GroupMember> members = new ArrayList<GroupMember>();
			JSONArray list = JSONHelper.getJSONArray(body, "list");
			// A missing list gives an empty members list rather than null, because the null check
			// sits in the loop condition.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class,
						"userid", "username", "sign", "shead", "sex", "birthday", "mobile", "tags", "lng", "lat");
				GroupMember member = new GroupMember();
				member.setUserInfo(userInfo);
				// Absent fields fall back to type 0, an empty alias and value 0.
				member.setType(JSONHelper.getInt(item, "type", 0));
				member.setAlias(JSONHelper.getString(item, "alias", ""));
				member.setValue(JSONHelper.getLong(item, "value", 0));
				members.add(member);
			}
			// On failure obj stays unset, so only arg1 tells the receiver what happened.
			msg.obj = members;
		}
		hd.sendMessage(msg);
	}
}
