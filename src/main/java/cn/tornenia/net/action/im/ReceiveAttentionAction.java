/*
 * Handles a push saying someone followed the user. After any offline acknowledgement, it
 * increments a per-user new follower counter in preferences and posts an event for listeners.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

import org.simple.eventbus.EventBus;

/**
 * 有人关注了我(Command.ID_receiveAttentionAction 10223 推送): 新粉丝数加一, 发出 EventDataReceiveAttention 事件
 */
public class ReceiveAttentionAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		if (body.has("_off")) {
			UserHelper.offlineMessageFeedback(body.getString("_off"));
		}
		// The key ends with the user id, so counts for different accounts on one device stay
		// separate.
		String key = Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid();
		// A read-then-write increment that starts from 0, for example a stored 3 becomes 4.
		SharedPreferencesUtility.putInt(key, SharedPreferencesUtility.getInt(key, 0) + 1);

		EventBus.getDefault().post(new EventDataBase("EventDataReceiveAttention"));
	}
}
