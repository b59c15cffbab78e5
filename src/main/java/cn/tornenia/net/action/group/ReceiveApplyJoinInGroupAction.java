/*
 * Handles a pushed join request for a group the user manages. It first acknowledges offline
 * delivery, then builds a GroupMemberInvent from the body and puts it at the front of the stored
 * invite list. Next it refreshes the group helper conversation preview and posts an event. Storage
 * happens before the event, so listeners that reload see the new entry.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.view.group.GroupMasterHelperActivity;

import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 有人申请加入我管理的群(10506 推送): 申请存入群助手列表(待处理)，更新群助手会话，
 * 发出 EventDataReceiveApplyJoinInGroup 事件
 */
public class ReceiveApplyJoinInGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		// _off marks a push that was delivered offline; its value is fed back through UserHelper.
		if (body.has("_off")) {
			UserHelper.offlineMessageFeedback(body.getString("_off"));
		}
		GroupMemberInvent invent = new GroupMemberInvent();
		invent.setUserid(JSONHelper.getLong(body, "userid", 0));
		invent.setUsername(JSONHelper.getString(body, "username", ""));
		invent.setShead(JSONHelper.getString(body, "shead", ""));
		invent.setGroupid(JSONHelper.getLong(body, "groupid", 0));
		invent.setGroupname(JSONHelper.getString(body, "groupname", ""));
		invent.setContent(JSONHelper.getString(body, "content", ""));
		invent.setTime(JSONHelper.getLong(body, "time", 0));
		// New requests start in status 1; missing fields default to 0 or an empty string.
		invent.setStatus(1);

		List<GroupMemberInvent> invents = GroupMasterHelperActivity.loadInvents();
		// Index 0 puts the newest request first; loading, prepending and saving together form a
		// read-modify-write of the stored list.
		invents.add(0, invent);
		GroupMasterHelperActivity.saveInvents(invents);

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(NightSeApplication.getAppContext());
		dbLmAdapter.open();
		// The preview reads as the decoded applicant name, then the join text, then the group
		// name. time is multiplied by 1000 to give milliseconds, for example 1500 becomes 1500000.
		dbLmAdapter.updateGroupHelperMessage(UserHelper.unicode2UTF(invent.getUsername()) + "申请加入"
				+ invent.getGroupname(), invent.getTime() * 1000L);
		dbLmAdapter.close();

		EventBus.getDefault().post(new EventDataBase("EventDataReceiveApplyJoinInGroup"));
	}
}
