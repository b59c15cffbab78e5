/*
 * Builds an outgoing club chat message from the current user's locally stored profile and stores
 * it in club_chat. It then updates the conversation's latest-message row. Messages pass through
 * createClubMsg, then saveClubMsg, then, only in sendClubMessage, the club request. The send
 * result goes to ApplicationContext's shared handler, with 101 used when the send throws. The
 * stored entity carries its row id, which later status updates and duplicate checks use.
 */
package cn.tornenia.view.club.helper;

import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成俱乐部聊天消息，存入本地并更新会话的最近消息，再交给俱乐部请求发送(10410)
 */
public class ClubMessageHelper {
	/**
	 * Both adapters are bound to the application context, so the helper does not hold an activity;
	 * each method opens and closes them around its own work.
	 */
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
	private ClubChatAdapter dbCcAdapter = new ClubChatAdapter(NightSeApplication.getAppContext());

	/**
	 * The what of the message posted to the shared handler when a send throws before reaching the
	 * network.
	 */
	public static final int INNER_MSG_SEND_ERROR = 101;

	/**
	 * 发送者信息取自当前用户的本地记录；返回的消息带有数据库行id
	 */
	public ChatEntity createClubMsg(long clubid, String content, int type, int status, boolean isComeMsg) {
		// The sender's name, head, sex and birthday are copied from the local record of the
		// logged-in user.
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();

		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setClubid(clubid);
		// The 1000L literal keeps the seconds-to-milliseconds product in long arithmetic.
		chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000L));
		// Millisecond time used for ordering and for the time-label rules in MultiChatActivity,
		// such as 60000 meaning one minute.
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setComeMsg(isComeMsg);
		// For outgoing messages the target user is the sender, the current user.
		chatEntity.setTargetUserId(SysInfo.getUserid());
		chatEntity.setUsername(userInfo.getUsername());
		chatEntity.setShead(userInfo.getShead());
		chatEntity.setSex(userInfo.getSex());
		chatEntity.setBirthday(userInfo.getBirthday());
		chatEntity.setSeq(SysInfo.getSequence());
		chatEntity.setContentType(type);
		chatEntity.setContent(content);
		chatEntity.setStatus(status);
		// The entity is stored before any network work, so it appears locally with the given
		// status even if sending fails.
		return saveClubMsg(chatEntity);
	}

	/**
	 * 存入本地并以 club_info 里的俱乐部名更新会话的最近消息；返回的消息带有数据库行id
	 */
	public ChatEntity saveClubMsg(ChatEntity chatEntity) {
		long clubid = chatEntity.getClubid();
		dbCcAdapter.open();
		// createMessage returns the new row id. Setting it on the entity makes it the id for later
		// status updates and duplicate checks.
		long rowid = dbCcAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbCcAdapter.close();

		ClubInfoAdapter dbClubInfoAdapter = new ClubInfoAdapter(NightSeApplication.getAppContext());
		dbClubInfoAdapter.open();
		// Only the club name is needed; a missing club_info row gives an empty name in the
		// latest-message row.
		ClubInfo clubInfo = dbClubInfoAdapter.queryById(clubid, ClubInfo.class);
		dbClubInfoAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(NightSeApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateClubMessage(chatEntity, clubInfo == null ? "" : clubInfo.getClubname());
		dbLmAdapter.close();
		return chatEntity;
	}

	/**
	 * 先保存再发送；结果交给 ApplicationContext 的处理器(10410)，发送异常时以 101 带回这条消息
	 */
	public void sendClubMessage(long clubid, String content, int type, int status, boolean isComeMsg) {
		// Stored first, so the handler can later update the row by the entity's id.
		ChatEntity chatEntity = createClubMsg(clubid, content, type, status, isComeMsg);
		ClubRequest clubRequest = (ClubRequest) ApplicationContext.getBean("clubRequest");
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// The "entity" key is the one the result handler reads to find which message the reply
		// belongs to.
		reqMap.put("entity", chatEntity);
		try {
			clubRequest.sendMessageInClub(clubid, chatEntity.getUsername(), chatEntity.getShead(), chatEntity.getSex(),
					chatEntity.getContent(), chatEntity.getContentType(), SysInfo.getCurrentTime(),
					new AsynRequest(ApplicationContext.getHandler(), reqMap));
		} catch (NetworkException e) {
			// The entity travels as the message obj, so the handler can mark that same row as
			// failed.
			Message errMsg = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
	}
}
