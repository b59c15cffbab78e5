package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;

/**
 * 即刻读写接口
 */
public interface IMRequest {
	/**
	 * 获取离线消息
	 * 在应用网络调整后调用此接口，从网络获取离线消息
	 * @throws NetworkException
	 */
	public int getOfflineMessage(Object... args) throws NetworkException;
	
	/**
	 * 获取对方用户状态
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int getTargetUserStatus(long userId, Object... args) throws NetworkException;
	
	/**
	 * 发送请求
	 * 1：正常即时聊天
	 * 2：邀请好友
	 * 3：同意好友邀请
	 * 4：正在输入状态
	 * 5：取消好友关系
	 * 6：查询好友列表
	 * 7：投诉好友
	 * 8：设置/取消聊天对象关注
	 * 9：查询聊天对象关注
	 * 10：查询被关注
	 * 11：查询关注且能聊天的列表
	 * 12: 举报聊天信息
	 * 14：查询黑名单
	 * 15：移除黑名单
	 * @param messageType
	 * @throws NetworkException
	 */
	public void sendMessage(int messageType, UserMessage userMessage, Object... args) throws NetworkException;
	
	/**
	 * 发送正在输入状态的消息
	 * @param targetUserId
	 * @param chatType
	 * @throws NetworkException
	 */
	public void sendTypingState(long targetUserId, int chatType) throws NetworkException;

	/**
	 * 离线消息反馈
	 * @param targetId
	 * @throws NetworkException
	 */
	public void offlineMessageFeedback(String targetId) throws NetworkException;
	
	/**
	 * 发送反馈
	 * @param userId
	 * @throws NetworkException
	 */
	public void sendFeedback(long userId, int dateLength, int feedbating) throws NetworkException;
	
	/**
	 * 查询好友分页数据
	 * @return
	 * @throws NetworkException
	 */
	public int queryFriendList(Object... args) throws NetworkException;
	
	/**
	 * 删除好友关系
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int removeFriend(long userId, Object... args) throws NetworkException;
	
	/**
	 * 删除用户黑名单
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int removeBlacklist(long userId, Object... args) throws NetworkException;
	
	/**
	 * 查询用户黑名单
	 * @return
	 * @throws NetworkException
	 */
	public int queryBlacklist(Object... args) throws NetworkException;
	
	/**
	 * 对用户发出关注请求
	 * @param userId
	 * @param status
	 * @param type
	 * @return
	 * @throws NetworkException
	 */
	public int sendAttention(long userId, long status, int type, Object... args) throws NetworkException;
	
	/**
	 * 查询发送关注请求时间
	 * @return
	 * @throws NetworkException
	 */
	public int querySelfAttentionList(Object... args) throws NetworkException;
	
	/**
	 * 查询关注于我的粉丝列表
	 * @param userId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws NetworkException
	 */
	public int queryFansList(long userId, int page, int pageSize, Object... args) throws NetworkException;
	
	/**
	 * 编辑邀请语同意出缺
	 * @param userId
	 * @param alias
	 * @param help
	 * @param privilege
	 * @return
	 * @throws NetworkException
	 */
	public int sendInviteAccept(long userId, String alias, String help, int privilege, Object... args) throws NetworkException;
	
	/**
	 * 邀请
	 * @param userId
	 * @param alias
	 * @param help
	 * @param userIcon
	 * @param privilege
	 * @return
	 * @throws NetworkException
	 */
	public int sendInvite(long userId, String alias, String help, String userIcon, int privilege, Object... args) throws NetworkException;
	
	/**
	 * 禁止对用户说话
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int forbiddenUser(long userId, Object... args) throws NetworkException;
	
	/**
	 * 查询关注于我的访客列表
	 * @param userId
	 * @param pagination
	 * @return
	 * @throws NetworkException
	 */
	public int queryUserListVisitor(long userId, Pagination pagination, Object... args) throws NetworkException;
	
	/**
	 * 关注主页的所有动态信息
	 * @return
	 * @throws NetworkException
	 */
	public int queryAttentionLasttimeDynamicList(Object... args) throws NetworkException;
	
	/**
	 * 查询用户关注列表
	 * @param userId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws NetworkException
	 */
	public int queryAttentionList(long userId, int page, int pageSize, Object... args) throws NetworkException;
}
