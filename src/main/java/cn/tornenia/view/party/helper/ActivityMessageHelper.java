/*
 * Builds party chat messages as the current user, stores them locally and sends them to the
 * server. The constructor reads the user's own profile once into selfInfo, and every message
 * copies from it. createActivityMessage saves the message and refreshes the latest-message entry
 * under the party's name. sendActivityMessage calls it first, then sends a network copy and gives
 * the stored entity to the application handler, both for the reply and for a send error.
 */
package cn.tornenia.view.party.helper;

import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 以当前用户身份生成、保存并发送派对聊天消息(10614)
 */
public class ActivityMessageHelper {
	/**
	 * Own profile, read once at construction, so later profile changes are not seen by this
	 * instance.
	 */
	private UserInfo selfInfo;

	/**
	 * Message code posted to the application handler, together with the chat entity, when the
	 * request cannot be sent.
	 */
	private final int INNER_MSG_SEND_ERROR = 101;

	public ActivityMessageHelper() {
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
				NightSeApplication.getAppContext());
		dbUserInfoAdapter.open();
		selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}

	/**
	 * 保存到本地并更新最近消息，msgid 取自插入的行
	 */
	public ActivityChatEntity createActivityMessage(long activityid, String content,
			int type, int status) {
		// Only the party's name is used, for the latest-message entry written at the end.
		UserActivityAdapter dbUaAdapter = new UserActivityAdapter(
				NightSeApplication.getAppContext());
		dbUaAdapter.open();
		UserActivity userActivity = dbUaAdapter.queryUserActivityById(activityid);
		dbUaAdapter.close();

		ActivityChatEntity chatEntity = new ActivityChatEntity();
		chatEntity.setActivityid(activityid);
		chatEntity.setUserid(SysInfo.getUserid());
		// Both sender and target are set to the current user.
		chatEntity.setTuserid(SysInfo.getUserid());
		chatEntity.setUsername(selfInfo.getUsername());
		chatEntity.setSex(selfInfo.getSex());
		chatEntity.setShead(selfInfo.getShead());
		chatEntity.setBirthday(selfInfo.getBirthday());
		chatEntity.setContent(content);
		chatEntity.setStatus(status);
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setTime(SysInfo.getCurrentTime());
		chatEntity.setType(type);
		// The same sequence number is passed with the network request in sendActivityMessage.
		chatEntity.setSeq(SysInfo.getSequence());
		ActivityMessageAdapter dbAmAdapter = new ActivityMessageAdapter(
				NightSeApplication.getAppContext());
		dbAmAdapter.open();
		long msgId = dbAmAdapter.saveActivityMessage(chatEntity);
		// msgid is the id returned by the insert, so the returned entity carries the id of its
		// stored row.
		chatEntity.setMsgid(msgId);
		dbAmAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
				NightSeApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateActivityMessage(chatEntity, userActivity.getActivityname());
		dbLmAdapter.close();
		return chatEntity;
	}

	public void sendActivityMessage(long activityid, String content,
			int type, int status) {
		// 先保存再发送，发送失败时本地仍留有这条消息
		ActivityChatEntity chatEntity = createActivityMessage(activityid, content, type, status);
		ActivityMessage msg = new ActivityMessage();
		msg.setUserInfo(selfInfo);
		msg.setActivityid(activityid);
		msg.setTime(chatEntity.getTime());
		msg.setLtime(chatEntity.getLtime());
		msg.setType(chatEntity.getType());
		// The network copy gets the content converted by UTF2Unicode, while the stored row keeps
		// the original text.
		msg.setContent(UserHelper.UTF2Unicode(chatEntity.getContent()));
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());
		ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// The stored entity goes into AsynRequest with the application handler, under the key
		// "entity".
		reqMap.put("entity", chatEntity);
		try {
			activityRequest.sendActivityMessage(chatEntity.getSeq(), msg, new AsynRequest(
					ApplicationContext.getHandler(), reqMap));
		} catch (NetworkException e) {
			// A local send failure reaches the same application handler with the entity; the saved
			// row stays in the database either way.
			Message errMsg = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
	}

}
