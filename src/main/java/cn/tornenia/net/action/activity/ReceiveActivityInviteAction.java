/*
 * Handles a pushed party invite, where no Handler waits: it maps the body to an ActivityInvite,
 * stores it, rewrites the latest-message entry, then posts a name-only event. Both stores finish
 * before the post, so receivers that reload the tables see the new invite.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityInviteAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

import org.simple.eventbus.EventBus;

/**
 * 收到派对邀请(10612 推送, 对方发的 sendActivityInvite 10611, userid 为邀请人): 存入 activity_invite,
 * 更新消息列表的派对邀请条目, 发出 EventDataRmActivityInvite 事件
 */
public class ReceiveActivityInviteAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		// A body with _off has that value passed to offlineMessageFeedback before anything is
		// stored; a body without it skips the call.
		if (body.has("_off")) {
			UserHelper.offlineMessageFeedback(body.getString("_off"));
		}
		ActivityInvite invite = JSONHelper.json2Bean(body, ActivityInvite.class, "activityid", "activityname", "theme",
				"starttime", "userid", "username", "sex", "birthday", "blogo", "shead");

		ActivityInviteAdapter dbAiAdapter = new ActivityInviteAdapter(NightSeApplication.getAppContext());
		dbAiAdapter.open();
		dbAiAdapter.insert(invite);
		dbAiAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(NightSeApplication.getAppContext());
		dbLmAdapter.open();
		// The username goes through unicode2UTF before it is joined with the fixed phrase and the
		// activity name. The entry time comes from the local clock, not from the push.
		dbLmAdapter.updateActivityInviteMessage(UserHelper.unicode2UTF(invite.getUsername()) + "邀请你参加"
				+ invite.getActivityname(), SysInfo.getCurrentLTime());
		dbLmAdapter.close();

		EventBus.getDefault().post(new EventDataBase("EventDataRmActivityInvite"));
	}
}
