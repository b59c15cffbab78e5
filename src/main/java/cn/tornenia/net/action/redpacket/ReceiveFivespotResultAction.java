/*
 * Handles a pushed red-packet collection result. After acknowledging offline delivery, it builds
 * an incoming ChatEntity from status, textcount and costtime, then checks it against the message
 * filter store, keyed by the packet sequence and the sender. Only when that check returns false
 * does it go on: the message is saved to the per-user and recent-message tables, a friend record
 * is added and the friend list is queried when status is 1, and an event is posted for the UI.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.event.EventDataReceiveFivespotResult;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.Date;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收取红包
 * 
 */
public class ReceiveFivespotResultAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		
		/*离线消息反馈*/
		boolean isOff = body.has("_off");
		if(isOff) {
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		
		long userid = JSONHelper.getLong(body, "userid", 0L);
		int status = JSONHelper.getInt(body, "status", 0);
		int textcount = JSONHelper.getInt(body, "textcount", 0);
		long costtime = JSONHelper.getLong(body, "costtime", 0L);
		
		// The packet's own sequence is used for filtering, while the entity gets a fresh sequence
		// from SysInfo.
		int seq = getSequence(packet);
		
		// For example, status 1, textcount 5 and costtime 30 give "1;5;30"; missing keys read as
		// 0.
		String content = status + ";" + textcount + ";" + costtime;
		
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContent(content);
		chatEntity.setContentType(108);
		chatEntity.setChatTime(new Date(SysInfo.getCurrentLTime()));
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setTargetUserId(userid);
		chatEntity.setComeMsg(true);
		// Name, avatar and birthday are set to empty strings, since none of them is read from the
		// body.
		chatEntity.setUsername("");
		chatEntity.setShead("");
		chatEntity.setBirthday("");		
		chatEntity.setSeq(SysInfo.getSequence());
		
		MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(NightSeApplication.getAppContext());
		msgFilterAdapter.open();
		// checkOrInsert receives the sequence, the sender id and the current time. A true result
		// ends the handling after the store is closed, with nothing saved or posted.
		boolean isOK = msgFilterAdapter.checkOrInsert(10211L, seq, userid, SysInfo.getCurrentLTime());
		if (isOK)
		{
			msgFilterAdapter.close();/*关闭消息过滤数据库*/
		}
		// The filter store is closed on both branches before any other adapter is opened.
		if (!isOK)
		{
			msgFilterAdapter.close();/*关闭消息过滤数据库*/
			
			UserMessageAdapter dbUmAdapter = new UserMessageAdapter(NightSeApplication.getAppContext()); 
			dbUmAdapter.open();	
			// The message row is created first, so the entity carries its row id when it reaches
			// the recent list and the event.
			long rowid = dbUmAdapter.createMessage(chatEntity);
			chatEntity.setId(rowid);
			dbUmAdapter.close();		
			
			LatestMessageAdapter lmAdapter = new LatestMessageAdapter(NightSeApplication.getAppContext());   
			lmAdapter.open();			
			lmAdapter.updateChatMessage(userid, chatEntity, 0);
			lmAdapter.close();			
			
			// Status 1 records the sender as a friend of the current user, with src 0 and status
			// 0, and then calls queryFriendList on the imRequest bean.
			if (status == 1)
			{	
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.setUserid(userid);
				friendInfo.setSrc(0);
				friendInfo.setStatus(0);
				
				UserInfoAdapter userAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());  
				userAdapter.open();
				userAdapter.createUserFriend(SysInfo.getUserid(), friendInfo);
				userAdapter.close();
				
				// 调出好友列表
				IMRequest imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
				imRequest.queryFriendList();
			}			
			//发布一个给UI层的事件
			EventBus.getDefault().post(new EventDataReceiveFivespotResult("EventDataReceiveFivespotResult", chatEntity));
		}		
	}
}
