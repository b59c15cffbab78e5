package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.net.common.NetworkException;

/** 
 * 活动页面接口
 */
public interface ActivityRequest {
	/**
	 * 分页查询活动列表信息（线下活动、线上活动、最新活动）
	 * @param locationKey
	 * @param tabType
	 * 0：线下活动
	 * 1：线上活动 online
	 * 2：最新活动 new
	 * @param paginations
	 */
	public int queryActivityList(String locationKey, String tabType, Pagination paginations, Object... args) throws NetworkException;
	
	/**
	 * 查询最新活动信息
	 * @param locationKey
	 */
	public int queryNewActivityList(String locationKey, Object... args) throws NetworkException;
	
	/**
	 * 分页查询活动列表信息（向导页活动列表）
	 * @param locationKey
	 * @param paginations
	 */
	public int queryIndexActivityList(String locationKey, Pagination paginations, Object... args) throws NetworkException;
	
	/**
	 * 分页查询群组列表信息（向导页）
	 * @param locationKey
	 * @param paginations
	 */
	public int queryIndexGroupList(String locationKey, Pagination paginations, Object... args) throws NetworkException;
	
	/**
	 * 查询单个活动详情
	 * @param activityId
	 * @return
	 */
	public int getActivityInfo(long activityId, Object... args) throws NetworkException;
	
	/**
	 * 轻量级活动详情
	 * @param activityId
	 * @return
	 */
	public int getActivityShortInfo(long activityId, Object... args) throws NetworkException;
	
	/**
	 * 查询组织方下面活动列表信息
	 * @param type 无 0：俱乐部 1：协会 2：部门
	 * @param orgId
	 * @param paginations
	 * @return
	 * @throws NetworkException
	 */
	public int queryOrgActivityList(int type, long orgId, Pagination paginations, Object... args) throws NetworkException;
	
	/**
	 * 查询用户已经参与的所有活动
	 * @param userId
	 * @param paginations
	 */
	public int queryUserActivityList(long userId, Pagination paginations, Object... args) throws NetworkException;
	
	
	
	/**
	 * 查询历史订单信息
	 * @param userId
	 */
	public int queryHistoryActivityList(long userId, Object... args) throws NetworkException;
	
	/**
	 * 创建活动信息
	 * @param activity
	 */
	public  int  createActivityInfo(ActivityInfo activity, Object... args) throws NetworkException;
	
	/**
	 * 用户已有的优惠券信息
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int queryUserCouponsList(long userId, Object... args) throws NetworkException;
	
	/**
	 * 用户参加免费支付
	 * @param activityId
	 * @param remark
	 * @return
	 * @throws NetworkException
	 */
	public int takePartInActivityPayForFree(long activityId, String remark, Object... args) throws NetworkException;
	
	/**
	 * 用户参加线下支付
	 * @param activityId
	 * @param remark 
	 * @return
	 * @throws NetworkException
	 */
	public int takePartInActivityPayOnSpot(long activityId, String remark, Object... args) throws NetworkException;
	
	/**
	 * 用户参加线上支付
	 * @param activityId
	 * @param remark
	 * @param userCouponId
	 * @param payType
	 * @return
	 * @throws NetworkException
	 */
	public int takePartInActivityPayOnline(long activityId, String remark, long userCouponId, int payType, Object... args) throws NetworkException;
	
	/**
	 * 发送活动邀请
	 * @param invite
	 * @return
	 * @throws NetworkException
	 */
	public int sendActivityInvite(ActivityInvite invite, Object... args) throws NetworkException;
	
	/**
	 * 查询活动参与者用户信息
	 * @param activityId
	 * @return
	 * @throws NetworkException
	 */
	public int queryActivityUserList(long activityId, Object... args) throws NetworkException;
	
	/**
	 * 发送活动请求
	 * 1：活动留言
	 * 2：删除活动留言
	 * 3：用户黑名单
	 * 4：取消活动黑名单
	 * @param messageType
	 * @param message
	 * @throws NetworkException
	 */
	public int sendActivityMessage(int messageType, ActivityMessage message, Object... args) throws NetworkException;
	
	/**
	 * 活动分享
	 * @param activityId
	 * @param chatType
	 * @return
	 * @throws NetworkException
	 */
	public int shareActivity(long activityId, int chatType, Object... args) throws NetworkException;
	
	/**
	 * 活动聊天配置
	 * @param activityId
	 * @param chatType
	 * @return
	 * @throws NetworkException
	 */
	public int configActivityChat(long activityId, int chatType, Object... args) throws NetworkException;

	/**
	 * 取消活动订单
	 * @param orderId
	 * @param cancelType
	 * @param remark
	 * @return
	 * @throws NetworkException
	 */
	public int cancelActivityOrder(long orderId, int cancelType, String remark, Object... args) throws NetworkException;
	
	/**
	 * 获取线上支付结果
	 * @param payId
	 * @return
	 * @throws NetworkException
	 */
	public int getActivityOnlinePayResult(String payId, Object... args) throws NetworkException;
}
