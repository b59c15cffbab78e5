/*
 * Handles a pushed notice about whether the other user accepted a red packet. It first
 * acknowledges offline delivery when needed, then turns the body fields into an incoming
 * ChatEntity. The entity is stored in the recent-message list and in the per-user message table,
 * and then posted on EventBus for the UI. The entity's id is set from the new message row before
 * the event is posted.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.event.EventDataReceiveAcceptFivespot;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.view.latestmessage.ChatActivity;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 对方是否接收红包
 * 
 */
public class ReceiveAcceptFivespotAction extends BaseAction{

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		
		/*离线消息反馈*/
		boolean isOff = body.has("_off");
		if(isOff) {
			// When "_off" is present, its value is handed to offlineMessageFeedback before the
			// message is built.
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		
		/*接收对方的userid*/
		long userid = JSONHelper.getLong(body, "userid", 0L);
		/*用户名*/
		String username = UserHelper.unicode2UTF(JSONHelper.getString(body, "username", ""));
		/*用户头像*/
		String shead = JSONHelper.getString(body, "shead", "");
		/*用户的生日*/
		String birthday = JSONHelper.getString(body, "birthday", "");
		/*对方是否接收的标志*/
		int accept = JSONHelper.getInt(body, "accept", 0);
		/*过期时间*/
		long expiretime = JSONHelper.getLong(body, "expiretime", 0L);
		/*聊天内容*/
		String content = accept + ";" + expiretime;
		
		// These log lines only record the two clock readings and change no state.
		LogUtil.info("ReceiveAcceptFivespotAction", "currentTime = " + SysInfo.getCurrentTime());
		LogUtil.info("ReceiveAcceptFivespotAction", "currentlTime = " + SysInfo.getCurrentLTime());
		
		// The content is accept and expiretime joined by a semicolon: for example, accept 1 with
		// expiretime 3600 gives "1;3600", and missing keys give "0;0".
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContent(content);/*消息内容*/
		chatEntity.setContentType(107);/*消息类型*/
		// Chat time and ltime each call getCurrentLTime separately, so each reads the clock again.
		chatEntity.setChatTime(new Date(SysInfo.getCurrentLTime()));/*聊天时间*/
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setTargetUserId(userid);/*聊天对象id*/
		chatEntity.setComeMsg(true);/*是否为接收到的消息*/
		
		chatEntity.setUsername(username);
		chatEntity.setShead(shead);
		chatEntity.setBirthday(birthday);
		chatEntity.setSeq(SysInfo.getSequence());
		
		/*消息存入最近消息列表*/
		LatestMessageAdapter dblmAdapter = new LatestMessageAdapter(NightSeApplication.getAppContext());  
		dblmAdapter.open();
		dblmAdapter.updateChatMessage(userid, chatEntity, 0);
		// The unread count goes up when the screen is locked, when the app is not on top, or when
		// ChatActivity is not at the top. It is left unchanged only when all three conditions are
		// false.
		if(UIHelper.isScreenLocked(NightSeApplication.getAppContext()) || !UIHelper.isTopActivity(NightSeApplication.getAppContext()) || !SysInfo.isAtTop(ChatActivity.class)) 
		{
			dblmAdapter.increaseBuddyUnread(userid);/*未读消息增加1*/
		}			
		dblmAdapter.close();
		
		/*消息存入个人聊天消息列表*/
		UserMessageAdapter dbUmAdapter = new UserMessageAdapter(NightSeApplication.getAppContext()); 
		dbUmAdapter.open();	
		// The row id returned by createMessage is stored on the entity, so the posted event
		// carries it.
		long rowid = dbUmAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbUmAdapter.close();
		
		//发布一个给UI层处理消息的事件
		EventBus.getDefault().post(new EventDataReceiveAcceptFivespot("EventDataReceiveAcceptFivespot", chatEntity));
	}

}
