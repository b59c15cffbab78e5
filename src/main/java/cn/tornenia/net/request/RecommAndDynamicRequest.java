package cn.tornenia.net.request;

import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.net.common.NetworkException;

/**
 * 即刻页接口
 */
public interface RecommAndDynamicRequest {
	/**
	 * 分页获取即刻附近动态
	 * @param latitude
	 * @param longitude
	 * @param keyword
	 * @param pos
	 * @param pageSize
	 * @return
	 * @throws NetworkException
	 */
	public int queryNearbyDynamicInfoList(double latitude, double longitude, String keyword, int pos, int pageSize, Object... args) throws NetworkException;
	
	/**
	 * 分页获取即刻最新动态
	 * @param latitude
	 * @param longitude
	 * @param keyword
	 * @param pos
	 * @param pageSize
	 * @return
	 * @throws NetworkException
	 */
	public int queryDynamicInfoList(double latitude, double longitude, String keyword, int pos, int pageSize, Object... args) throws NetworkException;
	
	/**
	 * 分页获取即刻全球动态
	 * @param latitude
	 * @param longitude
	 * @param keyword
	 * @param type
	 * @param pos
	 * @param pageSize
	 * @return
	 * @throws NetworkException
	 */
	public int queryDeclarationInfoList(double latitude, double longitude, String keyword, int type, int pos, int pageSize, Object... args) throws NetworkException;
	
	/**
	 * 删除动态数据
	 * @param dynamicId
	 * @return
	 * @throws NetworkException
	 */
	public int deleteDynamicInfo(long dynamicId, Object... args) throws NetworkException;
	
	/**
	 * 查询最新动态时间
	 * @return
	 * @throws NetworkException
	 */
	public int queryNewDynamicReplyList(Object... args) throws NetworkException;
	
	/**
	 * 分页查询单个动态信息
	 */
	public int getDynamicInfo(long dynamicId, int pos, Object... args) throws NetworkException;
	
	/**
	 * 查询动态评论列表
	 * @param feedId 动态id
	 * @param pos
	 * @param num
	 * @return
	 * @throws NetworkException
	 */
	public int queryCommentReplyList(long feedId, int pos, int num, Object... args) throws NetworkException;
	
	/**
	 * 查询动态赞回复接口
	 * @param feedId
	 * @param pos
	 * @param num
	 * @return
	 * @throws NetworkException
	 */
	public int queryPraiseReplyList(long feedId, int pos, int num, Object... args) throws NetworkException;
	
	/**
	 * 分页查询用户动态列表
	 * @param userId
	 * @param pos 分页信息
	 * @param num
	 * @return
	 */
	public int queryDynamicInfoList(long userId, int pos, int num, Object... args) throws NetworkException;
	
	/**
	 * 查询上报最新回复时间（消息数）
	 * @return
	 * @throws NetworkException
	 */
	public int reportQueryNewDynamicReplyTime(long creatTime) throws NetworkException;
	
	/**
	 * 创建动态信息
	 * @param dynamicInfo
	 * @return
	 * @throws NetworkException
	 */
	public int createDynamicInfo(DynamicInfo dynamicInfo, Object... args) throws NetworkException;
	
	/**
	 * 创建宣言信息
	 * @param declaration
	 * @return
	 */
	public int createDeclarationInfo(DynamicInfo declaration, Object... args) throws NetworkException;
		
	/**
	 * 删除宣言信息
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int deleteDeclarationInfo(long userId, Object... args) throws NetworkException;
		
	/**
	 * 播放视频，文件服务器
	 */
	public int playVideo(long id, Object... args) throws NetworkException;
	
	/**
	 * 发送动态及宣言回复
	 * @param id
	 * @param userId
	 * @param replyType 1 评论 2 赞
	 * @param keyword
	 * @return
	 * @throws NetworkException
	 */
	public int sendDynamicReply(long id, long userId, int replyType, String keyword, Object... args) throws NetworkException;
	
	/**
	 * 删除动态回复
	 * @param relyId
	 * @return
	 * @throws NetworkException
	 */
	public int deleteDynamicReply(int relyId, Object... args) throws NetworkException;
	
	/**
	 * 发送宣言回复
	 * @param userId
	 * @param declarationId
	 * @param replyType
	 * @param content
	 * @return
	 * @throws NetworkException
	 */
	public int sendDeclarationReply(long userId, long declarationId, int replyType, String content, Object... args) throws NetworkException;
	
	/**
	 * 播放宣言视频
	 * @param declarationId
	 * @return
	 * @throws NetworkException
	 */
	public int playDeclarationVideo(long declarationId, Object... args) throws NetworkException;

	/**
	 * 视频推荐
	 * @param recommendId
	 * @return
	 * @throws NetworkException
	 */
	public int recommendVideo(long recommendId, Object... args) throws NetworkException;

	/**
	 * 视频投诉
	 * @param recommendId
	 * @param reason
	 * @return
	 * @throws NetworkException
	 */
	public int complainDynamicInfo(long recommendId, int reason, Object... args) throws NetworkException;
	
	/**
	 * 动态宣言分享
	 * @param dynamicId
	 * @return
	 * @throws NetworkException
	 */
	public int shareDynamic(long dynamicId, Object... args) throws NetworkException;
}
