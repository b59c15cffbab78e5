package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.net.common.NetworkException;

/**
 * 群组界面的所有接口
 */
public interface GroupRequest {
	/**
	 * 分页查询群组列表
	 * @param locationKey
	 * @param type 0推荐，1最新，2附近
	 * @param paginations
	 * @throws NetworkException
	 */
	public int queryGroupList(String locationKey, String type, Pagination paginations, Object... args) throws NetworkException;
	
	/**
	 * 加入群组
	 * @param locationKey
	 * @param groupId
	 * @param groupChatEntity
	 * @throws NetworkException
	 */
	public int sendApplyJoinInGroup(String locationKey, String groupId, GroupChatEntity groupChatEntity, Object... args) throws NetworkException;
	
	/**
	 * 查询群成员列表
	 * @param groupId
	 * @throws NetworkException
	 */
	public int queryGroupUserList(long groupId, Object... args) throws NetworkException;
	
	/**
	 * 退出群
	 * @param groupId
	 * @return
	 * @throws NetworkException
	 */
	public int sendQuitGroup(long groupId, String userId, String alias, Object... args) throws NetworkException;
	
	/**
	 * 踢群用户
	 * @param groupId
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int sendRemoveGroupUser(long groupId, long userId, Object... args) throws NetworkException;
	
	
	/**
	 * Unlike the other calls in this interface this one returns void, so callers get no int result
	 * from it.
	 */
	public void sendGroupMessage(int requestType, GroupMessage message, Object... args) throws NetworkException;
	
	/**
	 * 提权用户
	 * @param groupId
	 * @param userId
	 * @param role
	 * @param alias
	 * @param privilege
	 * @return
	 * @throws NetworkException
	 */
	public int sendPromoteGroupUser(long groupId, String userId, long role, String alias, int privilege, Object... args) throws NetworkException;
	
	/**
	 * userId is a long here, while sendQuitGroup and sendPromoteGroupUser take it as a String, so
	 * callers convert between the two forms.
	 */
	public int sendApprovalJoinInGroup(long groupId, long userId, int agreed, String alias, int privilege, Object... args)throws NetworkException;
	
	public int getGroupInfo(long groupId, Object... args) throws NetworkException;
	
	public int queryGroupAlbumList(long groupId, Pagination paginations, Object... args) throws NetworkException;
	
	public int configGroupChat(long groupId, long userId, int createDate, Object... args) throws NetworkException;
	
	public int queryNewGroupList(String locationKey, String keyword, Object... args) throws NetworkException;
	
	public int getGroupShortInfo(long groupId, Object... args) throws NetworkException;
	
	/**
	 * role is a String here but a long in sendPromoteGroupUser.
	 */
	public int updateGroupInfo(long groupId, String alias, String role, String hedline, Object... args) throws NetworkException;
	
	public int sortGroupUserList(long userId, String alias, Object... args) throws NetworkException;
	
	/**
	 * 修改用户别名
	 * @param userId
	 * @param alias
	 * @throws NetworkException
	 */
	public int setUserAlias(long userId, String alias, Object... args) throws NetworkException;
	
	/**
	 * 群投诉
	 * @param groupId
	 * @param reason
	 * @return
	 * @throws NetworkException
	 */
	public int complainGroup(int groupId, String reason, Object... args) throws NetworkException;
	
	
	/**
	 * This has the same signature as getActivityInfo in ActivityRequest, so a class implementing
	 * both interfaces satisfies both with one method. getActivityOnlinePayResult below takes a
	 * long orderId instead of ActivityRequest's String payId, so those two overload rather than
	 * clash.
	 */
	public int getActivityInfo(long activityId, Object... args) throws NetworkException;
	
	/**
	 * 获取线上支付结果
	 * @param orderId
	 * @return
	 * @throws NetworkException
	 */
	public int getActivityOnlinePayResult(long orderId, Object... args) throws NetworkException;
}
