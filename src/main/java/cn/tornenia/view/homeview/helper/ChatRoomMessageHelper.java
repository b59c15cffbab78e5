/*
 * Creates chat room messages from the current user, stores them in the local database and then
 * sends them over the network. The constructor reads the current user's record once, and both
 * methods copy the sender's name, sex, head and birthday from it. sendActivityMessage calls
 * createChatRoomMessage first, so each message is saved and set as the room's latest message
 * before the request starts.
 */
package cn.tornenia.view.homeview.helper;

import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ChatRoomInfoAdapter;
import cn.tornenia.db.ChatRoomMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.entity.find.ChatRoomInfo;
import cn.tornenia.entity.find.ChatRoomMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;

import java.util.HashMap;
import java.util.Map;

public class ChatRoomMessageHelper {
	private UserInfo selfInfo;

	/**
	 * Each database adapter is opened only for its query and closed straight after; every table
	 * access below follows the same pattern.
	 */
	public ChatRoomMessageHelper() {
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
				NightSeApplication.getAppContext());
		dbUserInfoAdapter.open();
		selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}

	/**
	 * Returns the stored entity, with msgid set to the id that saveMessage returns. The user id
	 * and the target user id are both the current user, and the room name read from the room table
	 * goes into the latest-message update.
	 */
	public ChatRoomEntity createChatRoomMessage(long roomid, String content,
			int type, int status) {
		ChatRoomInfoAdapter dbRoomInfoAdapter = new ChatRoomInfoAdapter(
				NightSeApplication.getAppContext());
		dbRoomInfoAdapter.open();
		ChatRoomInfo chatRoomInfo = dbRoomInfoAdapter
				.queryById(roomid, ChatRoomInfo.class);
		dbRoomInfoAdapter.close();

		ChatRoomEntity chatEntity = new ChatRoomEntity();
		chatEntity.setRoomid(roomid);
		chatEntity.setUserid(SysInfo.getUserid());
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
		ChatRoomMessageAdapter dbgAmAdapter = new ChatRoomMessageAdapter(
				NightSeApplication.getAppContext());
		dbgAmAdapter.open();
		long msgId = dbgAmAdapter.saveMessage(chatEntity);
		chatEntity.setMsgid(msgId);
		dbgAmAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
				NightSeApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateChatRoomMessage(chatEntity, chatRoomInfo.getRoomname());
		dbLmAdapter.close();
		return chatEntity;
	}
	/**
	 * Message code posted to the application handler when sendActivityTagRoomMessage throws a
	 * NetworkException.
	 */
	private final int INNER_MSG_SEND_ERROR = 101;
	public void sendActivityMessage(long roomid, String content,
			int type, int status) {
				
		ChatRoomEntity chatEntity = createChatRoomMessage(roomid, content, type, status);
		ChatRoomMessage msg = new ChatRoomMessage();
		msg.setUserInfo(selfInfo);
		msg.setRoomid(roomid);
		msg.setTime(chatEntity.getTime());
		msg.setLtime(chatEntity.getLtime());
		msg.setType(chatEntity.getType());
		// Content is converted with UTF2Unicode for sending, while the stored entity keeps the
		// text as it was given.
		msg.setContent(UserHelper.UTF2Unicode(chatEntity.getContent()));
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());
		FindRequest findRequest = (FindRequest)ApplicationContext.getBean("findRequest");
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// The stored entity goes into the map that is handed to AsynRequest along with the
		// application handler.
		reqMap.put("entity", chatEntity);
		try {
			findRequest.sendActivityTagRoomMessage(msg, new AsynRequest(
					ApplicationContext.getHandler(), reqMap));
		} catch (NetworkException e) {
			// On failure the already saved entity, with its local msgid, is posted to the handler
			// under code 101.
			Message errMsg  = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
	
	}

}
