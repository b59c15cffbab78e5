/*
 * Builds an outgoing private chat message from the current user's locally stored profile, saves
 * it, and sends it through the IM request bean. createPrivateMsg reads the profile and packs a
 * snapshot of it into the subcontent JSON. It then stores the ChatEntity in the message table and
 * updates the conversation's latest-message row. privateMessage copies that entity into a
 * UserMessage, adds location, friend and first-chat flags, and passes it to IMRequest.sendMessage.
 * The AsynRequest carries a Handler, which is the application Handler when none is given. A
 * NetworkException during the send is reported to that same Handler as INNER_MSG_SEND_ERROR.
 */
package cn.tornenia.view.latestmessage.helper;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivateChatHelper {
	/**
	 * These adapters are shared by the methods below, and each use opens and closes them around a
	 * single query, so they are left closed between calls.
	 */
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
	private UserMessageAdapter dbUmAdapter = new UserMessageAdapter(NightSeApplication.getAppContext());
		
	/**
	 * The what code posted when sendMessage throws. Its msg.obj is the ChatEntity, which has
	 * already been saved with its row id.
	 */
	public static final int INNER_MSG_SEND_ERROR = 101;
	
	/**
	 * The current user's row must exist in the user table. If it does not, userInfo is null and
	 * the first getter throws NullPointerException.
	 */
	public ChatEntity createPrivateMsg(int type, String content, long tuserid, boolean isComeMsg) {
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		
		JSONObject subContentObject = new JSONObject();
		JSONHelper.putInt(subContentObject, "sex", userInfo.getSex());
		JSONHelper.putString(subContentObject, "birthday", userInfo.getBirthday());
		JSONHelper.putInt(subContentObject, "height", userInfo.getHeight());
		JSONHelper.putInt(subContentObject, "income", userInfo.getIncome());
		JSONHelper.putString(subContentObject, "sign", userInfo.getSign());
		JSONHelper.putString(subContentObject, "tags", userInfo.getTags());
		
		// SysInfo.getCurrentTime() is treated as seconds and scaled to milliseconds, so 1,500 s
		// becomes a Date at 1,500,000 ms.
		Date createDt = new Date(SysInfo.getCurrentTime() * 1000L);
		
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setChatTime(createDt);
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setComeMsg(isComeMsg);
		chatEntity.setUsername(userInfo.getUsername());
		chatEntity.setShead(userInfo.getShead());
		chatEntity.setSex(userInfo.getSex());				
		// This sequence number is the same seq that privateMessage later passes to sendMessage.
		chatEntity.setSeq(SysInfo.getSequence());
		chatEntity.setContentType(type);
		chatEntity.setContent(content);
		chatEntity.setTargetUserId(tuserid);
		chatEntity.setSubcontent(subContentObject.toString());
		
		//save message
		dbUmAdapter.open();
		// The row id from the insert is written onto the entity, so later receivers of this entity
		// see the saved row's id.
		long rowid = dbUmAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbUmAdapter.close();
		
		//update the latest message of this conversation
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(NightSeApplication.getAppContext());
		dbLmAdapter.open();
		// This runs after the insert, so the latest-message entry gets an entity that already
		// carries its row id.
		dbLmAdapter.updateChatMessage(tuserid, chatEntity, 0);
		dbLmAdapter.close();
		return chatEntity;
		
	}
	
	/**
	 * Behaves like the five-argument overload with a null Handler, which privateMessage replaces
	 * with the application Handler.
	 */
	public void sendPrivateMessage(int type, String content, long tuserid, boolean isComeMsg) {
		privateMessage(type, content, tuserid, isComeMsg, null);
	}
	
	public void sendPrivateMessage(int type, String content, long tuserid, boolean isComeMsg, Handler handler) {
		privateMessage(type, content, tuserid, isComeMsg, handler);
	}
	/**
	 * The result sets the isFriend flag (1 or 0) of the outgoing message in privateMessage.
	 */
	private boolean isFriendBlock(long userid, long tuserid) {
		dbUserInfoAdapter.open();
		boolean isfriend = dbUserInfoAdapter.isFriendBlock(tuserid, userid);
		dbUserInfoAdapter.close();
		if(isfriend) {
			return true;
		}
		return false;
	}
	/**
	 * A count of 0 or 1 counts as a first chat. privateMessage calls this after createPrivateMsg
	 * has stored the new message, so that message alone can already make the count 1.
	 */
	private boolean isFirstChat(long userid, long tuserid) {
		dbUmAdapter.open();
		int count = dbUmAdapter.querySevenAfterMessage(userid, tuserid);
		dbUmAdapter.close();
		if(count<=1) {
			return true;
		}
		else {
			return false;
		}
	}
	private void privateMessage(int type, String content, long tuserid, boolean isComeMsg, Handler handler) {
		if (handler == null)
			handler = ApplicationContext.getHandler();
		ChatEntity chatEntity = createPrivateMsg(type, content, tuserid, isComeMsg);
		
		UserMessage msg = new UserMessage();		
		msg.setOwer((int)SysInfo.getUserid());
		msg.setTuserid(chatEntity.getTargetUserId());
		msg.setType(chatEntity.getContentType());
		// The chat time goes out twice: time in seconds (1,500,000 ms becomes 1,500) and ltime in
		// milliseconds.
		msg.setTime(chatEntity.getChatTime().getTime()/1000);
		msg.setLtime(chatEntity.getChatTime().getTime());
		msg.setUsername(chatEntity.getUsername());
		msg.setShead(chatEntity.getShead());
		msg.setSex(chatEntity.getSex());
		msg.setSrc(0);
		msg.setContent(chatEntity.getContent());
		// SysInfo.getLastLocation() is read twice here and must not be null.
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());			
		msg.setSubcontent(chatEntity.getSubcontent());
		
		if(isFriendBlock(SysInfo.getUserid(), tuserid)) {
			msg.setIsFriend(1);
		}
		else {
			msg.setIsFriend(0);
		}
		if(isFirstChat(SysInfo.getUserid(), tuserid)) {
			msg.setIsFirstChat(1);//第一次聊天
		}
		else {
			msg.setIsFirstChat(0);//不是第一次聊天
		}
		// The request object is looked up by name from the application bean registry. The raw map
		// carries the saved entity under "entity", together with the handler inside AsynRequest.
		IMRequest imReq = (IMRequest)ApplicationContext.getBean("imRequest");		
		Map reqMap = new HashMap();
		reqMap.put("entity", chatEntity);

		try {
			imReq.sendMessage(chatEntity.getSeq(), msg, new AsynRequest(handler, reqMap));
		} catch (NetworkException e) {
			// The message was stored locally before the send was attempted, so on failure the
			// saved entity is handed back to the Handler rather than dropped.
			Message errMsg = handler.obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
			handler.sendMessage(errMsg);
		}		
	}	
}
