/*
 * Handles an incoming private chat message from start to finish. It builds a ChatEntity from the
 * body, acknowledges offline delivery, and drops duplicates through the message filter table. It
 * then saves the sender, the message and the latest conversation row, and raises the unread count
 * and a notification when the chat screen is not in front. Finally it starts any media download
 * and posts EventDataRmPrivate with the new row id. The duplicate check runs before every write,
 * so a resent message is not stored twice.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.view.latestmessage.ChatActivity;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收到私聊消息 (推送 10212). 消息体是发送方 10211 的字段 (content, username, shead, sex, type, src,
 * time, ltime, subcontent ...) 加上发送方的 userid, 离线消息另带 _off; privateValue 为发送方序列号.
 * 存入私聊消息表和最近消息, 聊天界面不可见时增加未读并提示, 然后发出 EventDataRmPrivate.
 */
public class ReceiveMessageAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		// The packet sequence number is kept on the entity and, together with sender and ltime,
		// forms the duplicate key.
		int seq = getSequence(packet);
		boolean isOff = body.has("_off");

		long userid = JSONHelper.getLong(body, "userid", 0L);
		int src = JSONHelper.getInt(body, "src", 0);
		long time = JSONHelper.getLong(body, "time", SysInfo.getCurrentTime());
		// ltime defaults to time multiplied by 1000, for example time 1500 gives 1500000.
		long ltime = JSONHelper.getLong(body, "ltime", time * 1000L);

		ChatEntity chatEntity = new ChatEntity();
		// 用户名和文字内容发送时转成了 unicode 转义
		chatEntity.setUsername(UserHelper.unicode2UTF(JSONHelper.getString(body, "username", "")));
		chatEntity.setContent(UserHelper.unicode2UTF(JSONHelper.getString(body, "content", "")));
		chatEntity.setContentType(JSONHelper.getInt(body, "type", 0));
		chatEntity.setShead(JSONHelper.getString(body, "shead", ""));
		chatEntity.setSex(JSONHelper.getInt(body, "sex", 0));
		chatEntity.setSrc(src);
		chatEntity.setSubcontent(JSONHelper.getString(body, "subcontent", ""));
		chatEntity.setChatTime(new Date(time * 1000L));
		chatEntity.setLtime(ltime);
		chatEntity.setTargetUserId(userid);
		// Marks the message as received, not sent by this user.
		chatEntity.setComeMsg(true);
		chatEntity.setSeq(seq);

		//处理离线消息
		if (isOff) {
			// The acknowledgement happens before the duplicate check, so even a repeated offline
			// message is confirmed.
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		//检查消息是否重复，重复则此消息无效
		MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(NightSeApplication.getAppContext());
		msgFilterAdapter.open();
		// True means this message was already recorded; the key combines 10211 with seq, the
		// sender id and ltime.
		boolean repeated = msgFilterAdapter.checkOrInsert(10211L, seq, userid, ltime);
		msgFilterAdapter.close();
		// A repeat exits before any table, notification or event is touched.
		if (repeated) {
			return;
		}

		//记录发送方信息
		UserInfo userInfo = JSONHelper.json2Bean(body, UserInfo.class, "userid", "username", "shead", "sex");
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
		dbUserInfoAdapter.open();
		dbUserInfoAdapter.saveUsers(userInfo);
		dbUserInfoAdapter.close();

		//存入私聊消息
		UserMessageAdapter dbUmAdapter = new UserMessageAdapter(NightSeApplication.getAppContext());
		dbUmAdapter.open();
		long rowid = dbUmAdapter.createMessage(chatEntity);
		// The row id is stored back on the entity and later sent in the event, so listeners can
		// find the saved message.
		chatEntity.setId(rowid);
		dbUmAdapter.close();

		//更新最近消息
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(NightSeApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateChatMessage(userid, chatEntity, src);
		// 聊天界面看不到时 (锁屏, 应用在后台, 或顶部不是聊天界面) 增加未读并在通知栏提示
		if (UIHelper.isScreenLocked(NightSeApplication.getAppContext())
				|| !UIHelper.isTopActivity(NightSeApplication.getAppContext())
				|| !SysInfo.isAtTop(ChatActivity.class)) {
			// The unread count rises whenever the chat screen is not visible, for offline messages
			// as well.
			dbLmAdapter.increaseBuddyUnread(userid);
			// Offline messages raise the unread count but get no notification.
			if (!isOff) {
				String notifyContent = chatEntity.getUsername() + ":"
						+ chatEntity.getSimpleContent(NightSeApplication.getAppContext());
				// The notification is keyed by the sender's id and reads as name, a colon, then
				// the short content.
				NotificationHelper.doNotify(userid, notifyContent, 10);
			}
		}
		// Closing waits until after the unread update, which reuses this open adapter.
		dbLmAdapter.close();

		// Content type 2 downloads the small image and type 1 the voice file; other types start no
		// download.
		if (chatEntity.getContentType() == 2) {
			//图片单独下载
			FileUtility.downloadImage(chatEntity.getSmallUrl(), chatEntity.getSmallFilePath());
		} else if (chatEntity.getContentType() == 1) {
			//语音单独下载
			String voiceUrl = FileUtility.getFileURL(chatEntity.getVoiceUuid(), 1);
			// The voice URL is built from the entity's voice uuid before the file is downloaded to
			// its local path.
			FileUtility.downloadVoice(voiceUrl, chatEntity.getVoiceFilePath());
		}

		//发出消息事件
		EventBus.getDefault().post(new EventDataRmPrivate("EventDataRmPrivate", rowid, userid));
	}
}
