/*
 * Stores a pushed friend invitation in the local invite table, then posts an event. A push
 * delivered offline is acknowledged first through its _off value.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

import org.simple.eventbus.EventBus;

/**
 * 收到加好友邀请(10204 推送, 对方发的 sendInvite 10203): 存为未读的新朋友邀请, 发出 EventDataReceiveInvite 事件
 */
public class ReceiveInviteAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		if (body.has("_off")) {
			UserHelper.offlineMessageFeedback(body.getString("_off"));
		}
		// A missing userid is stored as 0 rather than rejected.
		long userid = JSONHelper.getLong(body, "userid", 0);

		BuddyInventReqAdapter dbBiAdapter = new BuddyInventReqAdapter(NightSeApplication.getAppContext());
		dbBiAdapter.open();
		// Missing name, head and content become empty strings and sex becomes 0. time falls back
		// to SysInfo.getCurrentTime() instead of 0.
		dbBiAdapter.saveInvent(userid, JSONHelper.getString(body, "username", ""), JSONHelper.getString(body, "shead", ""),
				JSONHelper.getInt(body, "sex", 0), JSONHelper.getString(body, "content", ""),
				JSONHelper.getLong(body, "time", SysInfo.getCurrentTime()));
		dbBiAdapter.close();

		EventBus.getDefault().post(new EventDataBase("EventDataReceiveInvite"));
	}
}
