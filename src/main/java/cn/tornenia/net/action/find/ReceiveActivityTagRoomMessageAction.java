/*
 * Handles a chat message pushed into an activity tag room. The body is mapped to a ChatRoomEntity,
 * a room summary and a sender UserInfo, and a filter table decides whether the message was already
 * handled. A new message stores the sender, the room and the latest-message row. When the room
 * screen is not in front, it counts the message as unread and notifies. The message is then saved,
 * any image or voice download is started, and an EventBus event with the saved row id is posted.
 */
package cn.tornenia.net.action.find;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ChatRoomInfoAdapter;
import cn.tornenia.db.ChatRoomMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.entity.find.ChatRoomInfo;
import cn.tornenia.event.EventDataRmChatRoom;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.homeview.ChatRoomActivity;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveActivityTagRoomMessageAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int seq = getSequence(packet);

		// An "_off" key marks an offline delivery. It triggers feedback and suppresses the
		// notification below, but the message is still stored and counted as unread.
		boolean isOff = json.has("_off");
		String convertField[] = { "userid", "username", "shead", "sex",
				"birthday", "roomid", "content", "type", "time", "ltime",
				"lng", "lat" };

		ChatRoomEntity chatEntity = JSONHelper.json2Bean(json,
				ChatRoomEntity.class, convertField);
		// The owner is the logged-in user and status is 1. Name and content pass through
		// unicode2UTF before anything is stored or shown.
		chatEntity.setTuserid(SysInfo.getUserid());
		chatEntity.setStatus(1);
		chatEntity.setUsername(UserHelper.unicode2UTF(chatEntity.getUsername()));
		chatEntity.setContent(UserHelper.unicode2UTF(chatEntity.getContent()));
		// lng and lat are set again as doubles with 0 as the default when missing.
		chatEntity.setLng(JSONHelper.getDouble(json, "lng", 0d));
		chatEntity.setLat(JSONHelper.getDouble(json, "lat", 0d));
		String rname = JSONHelper.getString(json, "roomname", "");
		String logo = JSONHelper.getString(json, "logo", "");
		
		ChatRoomInfo chatRoomInfo = new ChatRoomInfo();
		chatRoomInfo.setLogo(logo);
		chatRoomInfo.setRoomid(chatEntity.getRoomid());
		chatRoomInfo.setRoomname(rname);
		

		String convertField2[] = { "userid", "username", "shead", "sex",
				"birthday" };
		UserInfo userInfo = JSONHelper.json2Bean(json, UserInfo.class,
				convertField2);
		
		// 离线消息反馈
		if (isOff) {
			String _off = json.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		// 消息过滤,防止重复消息接收处理
		MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(
				NightSeApplication.getAppContext());
		msgFilterAdapter.open();
		// true means the message was seen before, and nothing below runs for it.
		boolean isExit = msgFilterAdapter.checkOrInsert(
				11011L, seq, chatEntity.getUserid(),
				chatEntity.getLtime());

		if (!isExit) {
			msgFilterAdapter.close();
			// 将发送者信息入库
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
					NightSeApplication.getAppContext());
			dbUserInfoAdapter.open();
			// The current user's own record is read for the @ check further down.
			UserInfo myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
			dbUserInfoAdapter.saveUsers(userInfo);
			dbUserInfoAdapter.close();

			// The room row is written only when both name and logo came with the message, so blank
			// values are not saved.
			if (StringUtility.isNotBlank(chatRoomInfo.getRoomname())
					&& StringUtility.isNotBlank(chatRoomInfo.getLogo())) {
				ChatRoomInfoAdapter dbRoomInfoAdapter = new ChatRoomInfoAdapter(
						NightSeApplication.getAppContext());
				dbRoomInfoAdapter.open();
				dbRoomInfoAdapter.saveChatRoominfo(chatRoomInfo);
				dbRoomInfoAdapter.close();
			}
			
			ChatRoomMessageAdapter dbCrmAdapter = new ChatRoomMessageAdapter(
					NightSeApplication.getAppContext());
			dbCrmAdapter.open();

			LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
					NightSeApplication.getAppContext());
			dbLmAdapter.open();

			// 更新最新消息入库
			dbLmAdapter.updateChatRoomMessage(chatEntity, rname);

			// 不在前台的聊天室界面时计未读并通知
			if (UIHelper.isScreenLocked(NightSeApplication.getAppContext())
					|| !UIHelper.isTopActivity(NightSeApplication.getAppContext())
					|| !SysInfo.isAtTop(ChatRoomActivity.class)) {
				int unReadCount = dbLmAdapter.getTotalUnreadByRoomid(chatEntity
						.getRoomid());

				// 加入分割线
				boolean isSepereate = dbCrmAdapter.hasSeperateLined(chatEntity
						.getRoomid());
				// The unread count is read before increaseChatRoomUnread. So only the first unread
				// message of a run, with no separator yet, adds one; later messages see a count
				// above 0.
				if (unReadCount == 0 && !isSepereate) {
					long lastLTime = dbCrmAdapter.getLastMsgLTime(chatEntity
							.getRoomid());
					ChatRoomEntity chatEntitySeperate = createSeperateLineChatEntity(
							chatEntity.getRoomid(), lastLTime);
					long rowidSeperate = dbCrmAdapter
							.saveMessage(chatEntitySeperate);
					chatEntitySeperate.setMsgid(rowidSeperate);
				}

				dbLmAdapter.increaseChatRoomUnread(chatEntity.getRoomid());

				// 非离线消息进行通知
				if (!isOff) {
					String notifyContent = "来自聊天室-"
							+ chatEntity.getUsername()
							+ ":"
							+ chatEntity
									.getSimpleContent(NightSeApplication
											.getAppContext());
					NotificationHelper.doNotify(chatEntity.getRoomid(),
							notifyContent, 13);
				}

				//判断消息中是否有@用户名字符,如果有则显示@提示,
				String content = chatEntity.getContent();
				// Only in the away branch: a mention of the own username rewrites the
				// latest-message row with type 59.
				if (content.contains("@" + myInfo.getUsername())) {
					chatEntity.setType(59);
					dbLmAdapter.updateChatRoomMessage(chatEntity, rname);
				}
			}
			dbLmAdapter.close();

			// Any type 59, including one sent by the server, is reset to 0 before saving. Type 59
			// therefore appears only in the latest-message table.
			if(chatEntity.getType() == 59){
				chatEntity.setType(0);
			}
			
			long rowId = dbCrmAdapter.saveMessage(chatEntity);
			dbCrmAdapter.close();

			// Type 2 downloads the small image and type 1 the voice file from the URL built from
			// its uuid. Other types start no download.
			if (chatEntity.getType() == 2) {
				FileUtility.downloadImage(chatEntity.getSmallUrl(),
						chatEntity.getSmallFilePath());
			} else if (chatEntity.getType() == 1) {
				String voiceUrl = FileUtility.getFileURL(
						chatEntity.getVoiceUuid(),
						1);
				FileUtility.downloadVoice(voiceUrl,
						chatEntity.getVoiceFilePath());
			}
			// Posted only for messages that passed the filter, carrying the new row id and room
			// id.
			EventBus.getDefault().post(
					new EventDataRmChatRoom("EventDataRmChatRoom", rowId,chatEntity.getRoomid()));
		}
	}

	/**
	 * Builds a local separator entry of type 105, owned by and attributed to the current user,
	 * with blank name and head. Its ltime is one past the given time: a latest stored ltime of
	 * 1000 gives 1001, just after that message.
	 */
	private ChatRoomEntity createSeperateLineChatEntity(long roomid, long time) {
		ChatRoomEntity chatEntity = new ChatRoomEntity();
		chatEntity.setType(105);
		chatEntity.setContent(NightSeApplication.getAppContext().getString(
				R.string.lb_gropchat_seperate_line));
		chatEntity.setLtime(time + 1);
		chatEntity.setTuserid(SysInfo.getUserid());
		chatEntity.setUserid(SysInfo.getUserid());
		chatEntity.setRoomid(roomid);
		chatEntity.setShead("");
		chatEntity.setUsername("");

		return chatEntity;
	}
}
