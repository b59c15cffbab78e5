/*
 * Fills in the group-specific hooks of the generic multi-chat screen: storage goes through
 * GroupMessageAdapter, sending through GroupRequest, and field access through GroupChatEntity.
 * openTarget creates the adapter and helper and loads the local group record. The other hooks that
 * use dbGmAdapter, gmHelper or userGroup therefore need it to have run first. Each database hook
 * opens the adapter, does one query or update and closes it again. Incoming messages are matched
 * by event name and group id, then read back from the database by message id.
 */
package cn.tornenia.view.group;

import android.content.Intent;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.view.common.MultiChatActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.group.helper.GroupMessageHelper;

import java.util.List;

/**
 * 群聊界面。extras: groupid, groupname, unreadCount。
 * 消息存于 group_chat，发出为 10516，收到的消息(10517)以 EventDataRmGroup 到达。
 * 群红包 msgtype 2。
 */
public class GroupChatActivity extends MultiChatActivity<GroupChatEntity> {
	private UserGroup userGroup;
	private GroupMessageAdapter dbGmAdapter;
	private GroupMessageHelper gmHelper;
	/**
	 * Fetched by bean name when the activity object is constructed.
	 */
	private GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");

	public GroupChatActivity() {
		// Hands the base class a log tag, the intent extra keys for the id and name, the chat
		// category, the send command id and a message type.
		super("GroupChatActivity", "groupid", "groupname", ChatAdapter.ChatCategory.CHAT_GROUP, Command.ID_sendGroupMessage, 2);
	}

	@Override
	protected void openTarget() {
		dbGmAdapter = new GroupMessageAdapter(this);
		gmHelper = new GroupMessageHelper();
		UserGroupAdapter dbUgAdapter = new UserGroupAdapter(this);
		dbUgAdapter.open();
		// userGroup stays null if the group is not in the local table. sendMessage then falls back
		// to an empty alias.
		userGroup = dbUgAdapter.queryUserGroupById(targetid);
		dbUgAdapter.close();
	}

	@Override
	protected Intent settingIntent() {
		Intent intent = new Intent(mContext, GroupDetailSettingActivity.class);
		intent.putExtra("groupid", targetid);
		intent.putExtra("groupName", targetname);
		return intent;
	}

	@Override
	protected void deleteUnreadSeperateLine() {
		dbGmAdapter.open();
		dbGmAdapter.deleteSeperateLined(targetid);
		dbGmAdapter.close();
	}

	@Override
	protected List<GroupChatEntity> queryMessageBefore(long lTime, int count) {
		dbGmAdapter.open();
		List<GroupChatEntity> entitys = dbGmAdapter.queryMessageBefore(targetid, lTime, count);
		dbGmAdapter.close();
		return entitys;
	}

	@Override
	protected void saveSendResult(GroupChatEntity entity, boolean sent) {
		dbGmAdapter.open();
		// A confirmed send marks the row finished and sets the entity to status 4. A failure
		// writes status 5 to both, so the list and the database agree.
		if (sent) {
			dbGmAdapter.finishSendMessage(entity.getMsgid());
			entity.setStatus(4);
		} else {
			dbGmAdapter.updateMessageStatus(entity.getMsgid(), 5);
			entity.setStatus(5);
		}
		dbGmAdapter.close();
	}

	@Override
	protected GroupChatEntity receivedEntity(EventDataBase dataBase) {
		// Events of another type, or for another group, give null. The name is checked before the
		// cast, so other event classes are never cast.
		if (!dataBase.getName().equals("EventDataRmGroup") || ((EventDataRmGroup) dataBase).getGroupid() != targetid) {
			return null;
		}
		dbGmAdapter.open();
		// The entity is rebuilt from the stored row using the event's msgid, not from the event
		// object itself.
		GroupChatEntity chatEntity = dbGmAdapter.getChatEntity(((EventDataRmGroup) dataBase).getMsgid());
		dbGmAdapter.close();
		return chatEntity;
	}

	@Override
	protected GroupChatEntity createEntity(int type, String content) {
		return gmHelper.createGroupChatEntity(targetid, type, content, 3);
	}

	@Override
	protected void sendMessage(GroupChatEntity chatEntity, int type, String content, AsynRequest asynRequest) throws NetworkException {
		GroupMessage msg = new GroupMessage();
		msg.setUserInfo(selfInfo);
		msg.setGroupid(targetid);
		// Time, ltime and type are copied from the entity, so the sent message matches the row
		// shown locally.
		msg.setTime(chatEntity.getTime());
		msg.setLtime(chatEntity.getLtime());
		msg.setType(chatEntity.getType());
		msg.setContent(content);
		msg.setAlias(userGroup != null ? userGroup.getAlias() : "");
		// The coordinates come from the cached SysInfo location.
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());
		groupRequest.sendGroupMessage(chatEntity.getSeq(), msg, asynRequest);
	}

	@Override
	protected void clearUnread(LatestMessageAdapter dbLmAdapter) {
		dbLmAdapter.clearGroupUnread(targetid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a notification under id 10 is cleared whenever this chat comes
		// back to the front.
		NotificationHelper.cancel(10);
	}

	@Override
	protected long msgidOf(GroupChatEntity entity) {
		return entity.getMsgid();
	}

	@Override
	protected String contentOf(GroupChatEntity entity) {
		return entity.getContent();
	}

	@Override
	protected long ltimeOf(GroupChatEntity entity) {
		return entity.getLtime();
	}

	@Override
	protected long showTimeOf(GroupChatEntity entity) {
		return entity.getShowTime();
	}

	@Override
	protected void setShowTime(GroupChatEntity entity, long showTime, boolean isShowTime) {
		// Two overloads: the long one sets the display time, the boolean one whether it is shown.
		entity.setShowTime(showTime);
		entity.setShowTime(isShowTime);
	}
}
