package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.find.ChatRoomMessage;
import cn.tornenia.net.common.NetworkException;

import com.amap.api.location.AMapLocation;

/**
 * 寻找接口
 */
public interface FindRequest {
	/**
	 * 查询匹配用户列表信息
	 * @param location
	 * @param matchType 1：今天 2：一周内 3：一月内
	 * @throws NetworkException
	 */
	public int queryMatchUserList(AMapLocation location, int matchType, Object... args) throws NetworkException;
	
	
	/**
	 * 发送活动标签聊天室消息
	 * @param message
	 * @throws NetworkException
	 */
	public int sendActivityTagRoomMessage(ChatRoomMessage message, Object... args) throws NetworkException;
	
	/**
	 * 查询活动标签等聊天室的用户列表
	 * @param roomId
	 * @param orderType
	 * @param pagination
	 * @throws NetworkException
	 */
	public int queryActivityTagRoomUserList(long roomId, int orderType, Pagination pagination, Object... args) throws NetworkException;
	
	/**
	 * 提交活动标签聊天室的群聊检索
	 * @param tagId
	 * @param ageRange
	 * @param location
	 * @param pagination
	 * @throws NetworkException
	 */
	public int findRoomListByActivityTag(int tagId, int ageRange, AMapLocation location, Pagination pagination, Object... args) throws NetworkException;

	/**
	 * 提交活动标签聊天室的用户检索
	 * @param tagId
	 * @param ageRange
	 * @param location
	 * @param pagination
	 * @throws NetworkException
	 */
	public int findUserListByActivityTag(int tagId, int ageRange, AMapLocation location, Pagination pagination, Object... args) throws NetworkException;
	
	/**
	 * 提交用户标签的群组检索
	 * @param tagId
	 * @param location
	 * @param pagination
	 * @return
	 * @throws NetworkException
	 */
	public int findGroupListByUserTag(int tagId, AMapLocation location, Pagination pagination, Object... args) throws NetworkException;
	
/**
 * 提交用户 标签的用户检索
 * @param tagId
 * @param location
 * @param pagination
 * @return
 * @throws NetworkException
 */
public int findUserListByUserTag(int tagId, AMapLocation location, Pagination pagination, Object... args) throws NetworkException;
	
	/**
	 * 根据续传信息获取切换聊天室的消息
	 * @param roomId
	 * @param type
	 */
	public int sendSwitchoverActivityTagRoom(long roomId, int type, Object... args) throws NetworkException;
	
	/**
	 * 根据用户信息切换到对应活动标签聊天室
	 * @param message
	 */
	public int sendJoinActivityTagRoom(ChatRoomMessage message, Object... args) throws NetworkException;
	
	/**
	 * 退出活动聚合标签聊天室
	 * @param roomId
	 */
	public int sendQuitActivityTagRoom(long roomId, Object... args) throws NetworkException;
	
	/**
	 * 获取聚合聊天室详细信息
	 * @param roomId
	 * @throws NetworkException
	 */
	public int getActivityTagRoomShortInfo(long roomId, Object... args) throws NetworkException;
}
