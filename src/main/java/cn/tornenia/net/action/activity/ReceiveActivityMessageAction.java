package cn.tornenia.net.action.activity;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.party.PartyChatActivity;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 当前用户接收派对聊天消息
 */
public class ReceiveActivityMessageAction extends BaseAction {
	
	/**
	 * One adapter per action instance is opened and closed around each lookup instead of staying
	 * open.
	 */
	private UserActivityAdapter dbUaAdapter = null;
	public ReceiveActivityMessageAction(){
		dbUaAdapter = new UserActivityAdapter(NightSeApplication.getAppContext());
	}
	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		JSONObject body = getBodyObject(pMessage);
		int seq = getSequence(pMessage);
		boolean isOff=false;
		if(body.has("_off")){
			isOff = true;
		}
		ActivityChatEntity chatEntity =JSONHelper.json2Bean(body, ActivityChatEntity.class,"userid", 
				"username",  "shead", "sex", "birthday", "activityid",
				"content",  "type", "time", "ltime");
		// The receiver is always the current user, and status 1 is set before the message is
		// saved.
		chatEntity.setTuserid(SysInfo.getUserid());
		chatEntity.setStatus(1);

		chatEntity.setUsername(UserHelper.unicode2UTF(chatEntity.getUsername()));
		chatEntity.setContent(UserHelper.unicode2UTF(chatEntity.getContent()));
		
		//把发送的序号给收回来
		chatEntity.setSeq(seq);
		
		//添加位置信息
		chatEntity.setLng(JSONHelper.getDouble(body, "lng", 0));
		chatEntity.setLat(JSONHelper.getDouble(body, "lat", 0));
		
		UserInfo userInfo = JSONHelper.json2Bean(body, UserInfo.class, "userid",
				"username", "shead", "sex", "birthday");

		// Offline feedback is sent before the duplicate check, so a repeated offline message is
		// still acknowledged.
		if (isOff) {
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		// 消息过滤，重复消息不再处理
		MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(NightSeApplication.getAppContext());
		msgFilterAdapter.open();
		// checkOrInsert is keyed on 10614, seq, sender and ltime. A true result means the message
		// was seen before, and it is then dropped without saving, counting or posting an event.
		if (!msgFilterAdapter.checkOrInsert(10614L, seq, chatEntity.getUserid(), chatEntity.getLtime())) {
			msgFilterAdapter.close();
			
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
					NightSeApplication.getAppContext());
			dbUserInfoAdapter.open();
			
			// The current user's stored profile is needed below to detect an @mention of their
			// name.
			UserInfo myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo
					.getUserid());
			//将用户信息本地化
			dbUserInfoAdapter.saveUsers(userInfo); 
			dbUserInfoAdapter.close();

			ActivityMessageAdapter dbgAmAdapter = new ActivityMessageAdapter(
					NightSeApplication.getAppContext());
			dbgAmAdapter.open();
			
			
			dbUaAdapter.open();
			UserActivity ua = dbUaAdapter.queryUserActivityById(chatEntity.getActivityid());
			dbUaAdapter.close();

			LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
					NightSeApplication.getAppContext());
			dbLmAdapter.open();

			// Without a UserActivity row, the name is empty and config is 1, so notifications
			// still fire.
			String activityName  = "";
             	int config =1; 
			if(ua!=null){
				activityName = ua.getActivityname();
				 config = ua.getConfig();
			}
			// The latest-message entry is updated on every path, including when the chat screen is
			// open.
			dbLmAdapter.updateActivityMessage(chatEntity,activityName);
			
			//1.屏幕没锁 2.处于顶层 3.在顶层上显示的是聊天界面
			//不弹出消息提示
			if(!UIHelper.isScreenLocked(NightSeApplication.getAppContext())&&
					UIHelper.isTopActivity(NightSeApplication.getAppContext())&&
					SysInfo.isAtTop(PartyChatActivity.class)){
				
			}else{
				int unReadCount = dbLmAdapter.getTotalUnreadByActivityid(chatEntity.getActivityid());
				boolean isSepereate = dbgAmAdapter.hasSeperateLined(chatEntity.getActivityid());
				
				// A separator is inserted only when nothing is unread yet and none exists, so it
				// sits just before the first unseen message.
				if(unReadCount==0 && !isSepereate){
					//插入分割线
					//因为消息表是根据ltime来排序的，所以这里把ltime加1作为分割线的时间，一定排序在该条消息的上一条
					long ltime = dbgAmAdapter.getLastMsgLTime(chatEntity.getActivityid());
					ActivityChatEntity cs = createSeperateLineChatEntity(chatEntity.getActivityid(),ltime); 
					long rowid = dbgAmAdapter.saveActivityMessage(cs);
					cs.setMsgid(rowid);
				}
				
				dbLmAdapter.increaseActivityUnread(chatEntity.getActivityid());
				// Offline messages, and activities whose config is not 1, raise no notification,
				// but the unread count still grows.
				if(!isOff && config==1){
					//正常消息提示铃声和状态栏提示
					String contentTip = activityName + "-"  + chatEntity.getUsername() + ":" + chatEntity.getSimpleContent(NightSeApplication.getAppContext());
					
					NotificationHelper.doNotify(chatEntity.getActivityid(), contentTip,
						10);
				}
				
				String content = chatEntity.getContent();
				//检查是否是与@当前用户相关的消息
				if (content.startsWith("@") && content.length() > myInfo.getUsername().length()){
					if (content.substring(1,
							myInfo.getUsername().length() + 1).equals(
							myInfo.getUsername())){
						
						// Type 59 marks the latest-message entry as mentioning the current user.
						// The saved row gets type 0 below.
						chatEntity.setType(59);
						dbLmAdapter.updateActivityMessage(chatEntity,activityName);
					}
				}
			}
			
			dbLmAdapter.close();

			//防止在更新时type发生重用
			if(chatEntity.getType()==59){
				chatEntity.setType(0);
			}
			// The row id returned here travels in the event so the chat screen can find the new
			// row.
			long rowId = dbgAmAdapter.saveActivityMessage(chatEntity);
			dbgAmAdapter.close();

			// Media is fetched only after the row is saved: type 2 fetches the small image, and
			// type 1 fetches the voice file.
			if (chatEntity.getType() == 2) {
				FileUtility.downloadImage(chatEntity.getSmallUrl(),
						chatEntity.getSmallFilePath());
			} else if (chatEntity.getType() == 1) {
				String url = FileUtility.getFileURL(chatEntity.getVoiceUuid(),
						1);
				FileUtility.downloadVoice(url, chatEntity.getVoiceFilePath());
			}

			/*
			 * UI消息通知，变更当前组聊天界面UI
			 */
			EventBus.getDefault().post(new EventDataRmActivity("EventDataRmActivity",rowId,chatEntity.getActivityid()));
		}
	}
	
	/**
	 * 创建一条分割线的聊天记录，插到指定时间点
	 */
	private ActivityChatEntity createSeperateLineChatEntity(long activityid,long time){
		ActivityChatEntity entity = new ActivityChatEntity();
		// Type 105 marks a separator row. Sender and receiver are both the current user, and the
		// name and head are empty.
		entity.setType(105);
		entity.setContent(NightSeApplication.getAppContext().getString(R.string.lb_gropchat_seperate_line));
		// For a last ltime of 1000, the separator gets 1001.
		entity.setLtime(time+1);
		entity.setTuserid(SysInfo.getUserid());
		entity.setUserid(SysInfo.getUserid());
		entity.setActivityid(activityid);

		entity.setShead("");
		entity.setUsername("");
		return entity;
	}
}
