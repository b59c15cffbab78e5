/*
 * Turns the group detail reply into a GroupInfo bean and sends it to the Handler attached to the
 * request. On failure it sends the reply's message text instead.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 聚组详情: what=10504, arg1=doneCode, obj=GroupInfo (成功) 或 doneMsg 文本 (失败)
 */
public class GetGroupInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		// With no Handler attached there is no receiver, so the already parsed reply is dropped.
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(Command.ID_getGroupInfo);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			GroupInfo groupInfo = JSONHelper.json2Bean(body, GroupInfo.class,
					"groupid", "groupname", "type", "preferred", "cover", "slogo", "blogo", "num", "maxnum",
					"rank", "motto", "purpose", "intro", "tagsmale", "tagsfemale", "nactivity", "notice",
					"admittance", "album", "activity", "user", "users");
			// Keeps the whole reply body as JSON text on the bean, next to the copied fields.
			groupInfo.setJson(body.toString());
			msg.obj = groupInfo;
		} else {
			// On a non-zero doneCode, obj is whatever getReturnMsg extracts rather than a
			// GroupInfo, so receivers must check arg1 before casting.
			msg.obj = getReturnMsg(packet);
		}
		hd.sendMessage(msg);
	}
}
