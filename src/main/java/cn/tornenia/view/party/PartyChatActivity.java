/*
 * Connects one party's group chat, identified by targetid, to the shared MultiChatActivity flow by
 * supplying storage, sending and event filtering. Each database step opens ActivityMessageAdapter,
 * makes one call and closes it again, so no connection is held between callbacks. Sent messages go
 * out through ActivityRequest, and their outcome is written back as status 4 or 5. Incoming
 * messages are read from the database by msgid when a matching EventDataRmActivity event arrives.
 */
package cn.tornenia.view.party;

import android.content.Intent;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.view.common.MultiChatActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.party.helper.ActivityMessageHelper;

import java.util.List;

/**
 * 派对群聊界面。extras: activityid, activityname, unreadCount。
 * 消息存于 activity_chat，发出为 10614，收到的消息(10615)以 EventDataRmActivity 到达。
 * 派对红包 msgtype 3。
 */
public class PartyChatActivity extends MultiChatActivity<ActivityChatEntity> {
	private ActivityMessageAdapter dbAmAdapter;
	private ActivityMessageHelper amHelper;
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");

	public PartyChatActivity() {
		// Passes the shared chat base the log tag, the intent keys for the party id and name, the
		// chat category, the send command id and the value 3.
		super("PartyChatActivity", "activityid", "activityname", ChatAdapter.ChatCategory.CHAT_ACTIVITY, Command.ID_sendActivityMessage, 3);
	}

	@Override
	protected void openTarget() {
		// Both helpers are created here and are used by the other overrides, so those overrides
		// rely on openTarget having been called first.
		dbAmAdapter = new ActivityMessageAdapter(this);
		amHelper = new ActivityMessageHelper();

		// 派对群聊和最近消息用本地记下的派对名字；从详情页进来而本地还没有时记下
		UserActivityAdapter dbUaAdapter = new UserActivityAdapter(this);
		dbUaAdapter.open();
		// A record is written only when none exists, so a stored party name is left untouched.
		if (dbUaAdapter.queryUserActivityById(targetid) == null) {
			UserActivity userActivity = new UserActivity();
			userActivity.setUserid(SysInfo.getUserid());
			userActivity.setActivityid(targetid);
			userActivity.setActivityname(targetname);
			dbUaAdapter.updateUserActivity(userActivity);
		}
		dbUaAdapter.close();
	}

	@Override
	protected Intent settingIntent() {
		Intent intent = new Intent(mContext, PartyChatSettingActivity.class);
		intent.putExtra("activityid", targetid);
		return intent;
	}

	@Override
	protected void deleteUnreadSeperateLine() {
		dbAmAdapter.open();
		dbAmAdapter.deleteSeperateLined(targetid);
		dbAmAdapter.close();
	}

	@Override
	protected List<ActivityChatEntity> queryMessageBefore(long lTime, int count) {
		dbAmAdapter.open();
		List<ActivityChatEntity> entitys = dbAmAdapter.queryMessageBefore(targetid, lTime, count);
		dbAmAdapter.close();
		return entitys;
	}

	@Override
	protected void saveSendResult(ActivityChatEntity entity, boolean sent) {
		dbAmAdapter.open();
		if (sent) {
			dbAmAdapter.finishSendMessage(entity.getMsgid());
			// 4 marks a delivered message and 5 a failed one; a failure is stored as status 5,
			// while a success is recorded through finishSendMessage.
			entity.setStatus(4);
		} else {
			dbAmAdapter.updateMessageStatus(entity.getMsgid(), 5);
			entity.setStatus(5);
		}
		dbAmAdapter.close();
	}

	@Override
	protected ActivityChatEntity receivedEntity(EventDataBase dataBase) {
		// Returns null for any other event type and for messages of another party, so this chat
		// takes only its own messages.
		if (!dataBase.getName().equals("EventDataRmActivity") || ((EventDataRmActivity) dataBase).getActivityid() != targetid) {
			return null;
		}
		dbAmAdapter.open();
		// The event carries only the message id, so the message itself must already be in the
		// database.
		ActivityChatEntity chatEntity = dbAmAdapter.getChatEntity(((EventDataRmActivity) dataBase).getMsgid());
		dbAmAdapter.close();
		return chatEntity;
	}

	@Override
	protected ActivityChatEntity createEntity(int type, String content) {
		return amHelper.createActivityMessage(targetid, content, type, 3);
	}

	@Override
	protected void sendMessage(ActivityChatEntity chatEntity, int type, String content, AsynRequest asynRequest) throws NetworkException {
		ActivityMessage msg = new ActivityMessage();
		msg.setUserInfo(selfInfo);
		msg.setActivityid(targetid);
		msg.setTime(chatEntity.getTime());
		msg.setLtime(chatEntity.getLtime());
		msg.setType(chatEntity.getType());
		msg.setContent(content);
		// The position sent with the message is the last known location held by SysInfo.
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());
		activityRequest.sendActivityMessage(chatEntity.getSeq(), msg, asynRequest);
	}

	@Override
	protected void clearUnread(LatestMessageAdapter dbLmAdapter) {
		dbLmAdapter.clearActivityUnread(targetid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationHelper.cancel(10);
	}

	@Override
	protected long msgidOf(ActivityChatEntity entity) {
		return entity.getMsgid();
	}

	@Override
	protected String contentOf(ActivityChatEntity entity) {
		return entity.getContent();
	}

	@Override
	protected long ltimeOf(ActivityChatEntity entity) {
		return entity.getLtime();
	}

	@Override
	protected long showTimeOf(ActivityChatEntity entity) {
		return entity.getShowTime();
	}

	@Override
	protected void setShowTime(ActivityChatEntity entity, long showTime, boolean isShowTime) {
		entity.setShowTime(showTime);
		// Stores both the time value and the flag saying whether to show it.
		entity.setShowTime(isShowTime);
	}
}
