/*
 * Builds a ChatEntity from a pushed club message, saves it through ClubMessageHelper, then posts
 * an EventDataRmClub naming the saved row and the club. Each missing JSON key falls back to a
 * default (0, an empty string or the current time), so a sparse push is still stored.
 */
package cn.tornenia.net.action.club;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.view.club.helper.ClubMessageHelper;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收到俱乐部群聊中别人的消息(10411): 存入 club_chat，更新会话的最近消息，再发出 EventDataRmClub
 */
public class ReceiveMessageInClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		if (body.has("_off")) {
			UserHelper.offlineMessageFeedback(body.getString("_off"));
		}
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setClubid(JSONHelper.getLong(body, "clubid", 0));
		// Set to true because this path handles only messages pushed from other members.
		chatEntity.setComeMsg(true);
		chatEntity.setTargetUserId(JSONHelper.getLong(body, "userid", 0));
		chatEntity.setUsername(UserHelper.unicode2UTF(JSONHelper.getString(body, "username", "")));
		chatEntity.setShead(JSONHelper.getString(body, "shead", ""));
		chatEntity.setSex(JSONHelper.getInt(body, "sex", 0));
		chatEntity.setBirthday(JSONHelper.getString(body, "birthday", ""));
		// time is read in seconds and multiplied by 1000 for Date, so 5 becomes 5000 ms. The
		// fallback from SysInfo.getCurrentTime goes through the same multiplier.
		chatEntity.setChatTime(new Date(JSONHelper.getLong(body, "time", SysInfo.getCurrentTime()) * 1000L));
		chatEntity.setLtime(JSONHelper.getLong(body, "ltime", SysInfo.getCurrentLTime()));
		// The packet's sequence value is kept on the entity.
		chatEntity.setSeq(getSequence(packet));
		chatEntity.setContentType(JSONHelper.getInt(body, "type", 0));
		chatEntity.setContent(UserHelper.unicode2UTF(JSONHelper.getString(body, "content", "")));
		chatEntity.setStatus(1);

		new ClubMessageHelper().saveClubMsg(chatEntity);
		// The id is read after saveClubMsg returns, so the event carries any id the save assigned.
		EventBus.getDefault().post(new EventDataRmClub("EventDataRmClub", chatEntity.getId(), chatEntity.getClubid(), false));
	}
}
