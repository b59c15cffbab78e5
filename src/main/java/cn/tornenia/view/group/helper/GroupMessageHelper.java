/*
 * Builds outgoing group chat messages for the signed-in user, stores each one locally before
 * sending it, then hands it to the network layer. Each send creates a GroupChatEntity, saves it
 * through GroupMessageAdapter to obtain its msgid, and updates the latest-message entry with the
 * group's name. It then wraps the same data in a GroupMessage for GroupRequest. The entity rides
 * along in the AsynRequest map under "entity", so the application handler can match the reply to
 * the stored row. The plain-text path reuses the profile loaded in the constructor, while the
 * share path reads the profile again on each call.
 */
package cn.tornenia.view.group.helper;

import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;

import java.util.HashMap;
import java.util.Map;

public class GroupMessageHelper {

	/**
	 * Used as the what code of the handler message posted when sending throws NetworkException;
	 * the failed entity travels as the message's obj.
	 */
	private final int INNER_MSG_SEND_ERROR = 101;

	private UserInfo userInfo = null;

	/**
	 * Loads the current user's profile once. createGroupChatEntity and the four-argument
	 * sendGroupMessage rely on it, so the user must be in the local database when this object is
	 * built.
	 */
	public GroupMessageHelper() {
		UserInfoAdapter dbAdapter = new UserInfoAdapter(
				NightSeApplication.getAppContext());
		dbAdapter.open();
		userInfo = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
	}

	/**
	 * 创建一个对象
	 */
	public GroupChatEntity createGroupChatEntity(long groupid, int type,
			String content, int status) {
		// The group row is needed only for its name when the latest-message entry is updated, so
		// the group must exist locally or getGroupname will fail.
		UserGroupAdapter dbUgAdapter = new UserGroupAdapter(
				NightSeApplication.getAppContext());
		dbUgAdapter.open();
		UserGroup userGroup = dbUgAdapter.queryUserGroupById(groupid);
		dbUgAdapter.close();
		GroupChatEntity groupChatEntity = new GroupChatEntity();
		groupChatEntity.setGroupid(groupid);
		groupChatEntity.setUserid(SysInfo.getUserid());
		// The target user is set to the sender itself, matching the share path below.
		groupChatEntity.setTuserid(SysInfo.getUserid());
		groupChatEntity.setUsername(userInfo.getUsername());
		groupChatEntity.setSex(userInfo.getSex());
		groupChatEntity.setShead(userInfo.getShead());
		groupChatEntity.setContent(content);
		groupChatEntity.setStatus(status);
		groupChatEntity.setLtime(SysInfo.getCurrentLTime());
		groupChatEntity.setTime(SysInfo.getCurrentTime());
		groupChatEntity.setType(type);
		groupChatEntity.setSeq(SysInfo.getSequence());

		// save
		GroupMessageAdapter dbGmAdapter = new GroupMessageAdapter(
				NightSeApplication.getAppContext());
		dbGmAdapter.open();
		// The database id returned by the save becomes the entity's msgid, so the entity reaches
		// the latest-message table and the caller with its id set.
		long msgid = dbGmAdapter.saveGroupMessage(groupChatEntity);
		groupChatEntity.setMsgid(msgid);
		dbGmAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
				NightSeApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateGroupMessage(groupChatEntity, userGroup.getGroupname());
		dbLmAdapter.close();
		return groupChatEntity;
	}

	/**
	 * 发送消息。
	 * 
	 * @param groupId
	 *            群组id
	 * @param shareInfo
	 *            分享内容
	 * @return 消息id
	 */
	public long sendGroupMessage(long groupId, ShareInfo shareInfo) {

	    
		UserGroupAdapter dbUgAdapter = new UserGroupAdapter(
				NightSeApplication.getAppContext());
		dbUgAdapter.open();
		UserGroup userGroup = dbUgAdapter.queryUserGroupById(groupId);
		dbUgAdapter.close();
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
				NightSeApplication.getAppContext());
		dbUserInfoAdapter.open();
		UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo
				.getUserid());
		dbUserInfoAdapter.close();

		// For this share type the group's logo replaces the share's resource before getContent
		// builds the text, so the logo ends up in the message body.
		if (shareInfo.getType() == 101) {
			shareInfo.setResource(userGroup.getBlogo());
		}

		GroupChatEntity groupChatEntity = new GroupChatEntity();
		groupChatEntity.setGroupid(groupId);
		groupChatEntity.setUserid(SysInfo.getUserid());
		groupChatEntity.setTuserid(SysInfo.getUserid());
		groupChatEntity.setUsername(selfInfo.getUsername());
		groupChatEntity.setSex(selfInfo.getSex());
		groupChatEntity.setShead(selfInfo.getShead());
		groupChatEntity.setContent(getContent(shareInfo));
		// Shared messages are always stored with status 3, unlike the plain path, where the caller
		// picks the status.
		groupChatEntity.setStatus(3);
		groupChatEntity.setLtime(SysInfo.getCurrentLTime());
		groupChatEntity.setTime(SysInfo.getCurrentTime());
		// Only share type 8 keeps its own type; every other share is stored and sent as type 4.
		if (shareInfo.getType() == 8) {
			groupChatEntity.setType(8);
		} else {
			groupChatEntity.setType(4);
		}
		groupChatEntity.setSeq(SysInfo.getSequence());

		// save
		GroupMessageAdapter dbGmAdapter = new GroupMessageAdapter(
				NightSeApplication.getAppContext());
		dbGmAdapter.open();
		long msgId = dbGmAdapter.saveGroupMessage(groupChatEntity);
		groupChatEntity.setMsgid(msgId);
		dbGmAdapter.close();

		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
				NightSeApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateGroupMessage(groupChatEntity,
				userGroup.getGroupname());
		dbLmAdapter.close();

		GroupMessage msg = new GroupMessage();
		msg.setUserInfo(selfInfo);
		msg.setGroupid(groupId);
		msg.setTime(groupChatEntity.getTime());
		msg.setLtime(groupChatEntity.getLtime());
		msg.setType(groupChatEntity.getType());
		msg.setContent(groupChatEntity.getContent());
		// Only the share path attaches the last known location; SysInfo.getLastLocation must not
		// return null here.
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());

		/* 发送信息 */
		GroupRequest groupRequest = (GroupRequest) (ApplicationContext
				.getBean("groupRequest"));
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("entity", groupChatEntity);
		// The message is saved locally before the send is attempted, so a NetworkException leaves
		// the row in place and only posts the error message. The msgid is returned either way.
		try {
			groupRequest.sendGroupMessage(groupChatEntity.getSeq(), msg,
					new AsynRequest(ApplicationContext.getHandler(),
							requestMap));
		} catch (NetworkException e) {
			Message errMsg = ApplicationContext.getHandler().obtainMessage(
					INNER_MSG_SEND_ERROR, groupChatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
		return msgId;
	}

	/**
	 * 构造分享信息
	 */
	private String getContent(ShareInfo shareInfo) {
		// Returns the empty string for any share type other than the three handled below. Fields
		// are joined with "|" as infoid|type|resource|content, so infoid 82, type 101, resource 3
		// and content "x" give "82|101|3|x".
		String content = "";
		if (shareInfo.getType() == 101) {
			// 82|101|3|分享约单
			content = shareInfo.getInfoid() + "|" + 101 + "|"
					+ shareInfo.getResource() + "|" + shareInfo.getContent();
		} else if (shareInfo.getType() == 62) {
			// 只取第一个资源
			String resource = "";
			if (!StringUtil.isNullOrEmpty(shareInfo.getResource())) {
				// The resource may hold several entries separated by "|"; only the first is kept.
				// For example, "a.jpg|b.jpg" yields "a.jpg", and an empty resource leaves the
				// field empty.
				String[] sources = shareInfo.getResource().split("\\|");
				resource = sources[0];
			}

			content = shareInfo.getInfoid() + "|" + 62 + "|" + resource + "|"
					+ shareInfo.getContent();
		} else if (shareInfo.getType() == 8) {
			// This type has no resource field; the literal 2 sits in the type slot and the content
			// is passed through UserHelper.UTF2Unicode.
			content = shareInfo.getInfoid() + "|2|"
					+ UserHelper.UTF2Unicode(shareInfo.getContent());
		}
		return content;
	}

	/**
	 * 发送群组消息。
	 * 
	 * @param groupid
	 *            群组id
	 * @param type
	 *            消息类型
	 * @param content
	 *            信息内容
	 * @param status
	 *            消息状态
	 */
	public void sendGroupMessage(long groupid, int type, String content,
			int status) {

		// Saving, msgid assignment and the latest-message update all happen inside
		// createGroupChatEntity before anything goes to the network.
		GroupChatEntity groupChatEntity = createGroupChatEntity(groupid, type,
				content, status);

		GroupMessage msg = new GroupMessage();
		msg.setUserInfo(userInfo);
		msg.setGroupid(groupid);
		msg.setTime(groupChatEntity.getTime());
		msg.setLtime(groupChatEntity.getLtime());
		msg.setType(groupChatEntity.getType());
		msg.setContent(groupChatEntity.getContent());

		/* 发送信息 */
		GroupRequest groupRequest = (GroupRequest) (ApplicationContext
				.getBean("groupRequest"));
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("entity", groupChatEntity);
		try {
			groupRequest.sendGroupMessage(groupChatEntity.getSeq(), msg,
					new AsynRequest(ApplicationContext.getHandler(),
							requestMap));
		} catch (NetworkException e) {
			Message errMsg = ApplicationContext.getHandler().obtainMessage(
					INNER_MSG_SEND_ERROR, groupChatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
	}

}
