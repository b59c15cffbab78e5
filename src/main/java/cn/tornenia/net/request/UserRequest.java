package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;

import org.json.JSONObject;

/**
 * 用户页面接口
 */
public interface UserRequest {
	
	/**
	 * 获取用户信息
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int getUserInfo(long userId, Object... args) throws NetworkException;
	
	/**
	 * ta的群信息列表
	 * @return
	 * @throws NetworkException
	 */
	public int queryUserGroupList(Object... args) throws NetworkException;
	
	/**
	 * ta的印象信息列表
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int queryUserImpressList(long userId, Object... args) throws NetworkException;
	
	/**
	 * 他的勋章列表
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int queryUserMedalList(long userId, Object... args) throws NetworkException;
	
	/**
	 * 他的照片列表
	 * @param userId
	 * @param pagination
	 * @return
	 * @throws NetworkException
	 */
	public int queryUserPhotoList(long userId, Pagination pagination, Object... args) throws NetworkException;
	
	/**
	 * 删除某个印象标签
	 * @param label 印象标签id
	 */
	public int removeUserImpressTag(int label, Object... args) throws NetworkException;
	
	/**
	 * 给用户打印象标签
	 * @param userId
	 * @param label 印象标签名称
	 */
	public int setUserImpressTag(long userId, String label, Object... args) throws NetworkException;
	

	/**
	 * 举报用户
	 * @param userId
	 * @param reason
	 * @param content
	 * @return
	 * @throws NetworkException
	 */
	public int complainUser(long userId, int reason, String content, Object... args) throws NetworkException;
	
	/**
	 * 模糊查询用户检索
	 * @param searchCent
	 * @return
	 * @throws NetworkException
	 */
	public int queryUserInfo(String searchCent, Object... args) throws NetworkException;
	
	
	/**
	 * 删除我的相册某张照片
	 */
	public int deleteUserPhoto(long requestId, Object... args) throws NetworkException;
	
	/**
	 * 保存更新用户信息-备注， 校验的名字，在线状态
	 */
	public int updateUserInfo(String key, String value, Object... args) throws NetworkException;
	
	/**
	 * 删除背景图片
	 */
	public int removeBgPic(Object... args) throws NetworkException;
	
	
	/**
	 * 保存更新用户信息
	 */
	public int updateUserInfo(JSONObject tag, Object... args) throws NetworkException;
	
	/**
	 * 保存更新个人信息
	 * @param userInfo
	 * @return
	 * @throws NetworkException
	 */
	public int updateUserInfo(UserInfo userInfo, Object... args) throws NetworkException;
	
	/**
	 * 保存或更新用户注册信息
	 * @param userInfo
	 * @return
	 * @throws NetworkException
	 */
	public int updateUserRegisterInfo(UserInfo userInfo, Object... args) throws NetworkException;
	
	/**
	 * 用户更改密码申请
	 * @return
	 * @throws NetworkException
	 */
	public int updatePasswd(String oldPasswd, String newPasswd, Object... args) throws NetworkException;
	
	/**
	 * 查询用户状态
	 * @param userId
	 * @return
	 * @throws NetworkException
	 */
	public int getUserShortInfo(long userId, Object... args) throws NetworkException;
	
	/**
	 * 更改支付密码
	 * @param newPasswd
	 * @return
	 * @throws NetworkException
	 */
	public int updatePayPassword(String newPasswd, Object... args) throws NetworkException;
	
	/**
	 * 支付密码验证
	 * @param password
	 * @return
	 * @throws NetworkException
	 */
	public int checkPayPassword(String password, Object... args) throws NetworkException;
	
	/**
	 * 申请vip
	 * @param vipTime
	 * @param expireTime
	 * @return
	 * @throws NetworkException
	 */
	public int prepareVip(int vipTime, int expireTime, Object... args) throws NetworkException;
	
	/**
	 * 获取vip在线充值结果
	 * @param vipOrderId
	 * @return
	 * @throws NetworkException
	 */
	public int getVipOnlinePayResult(long vipOrderId, Object... args)throws NetworkException;
	

    /**
     * 提交审核申请
     * @param type
     * @param name
     * @param idnum
     * @return
     * @throws NetworkException
     */
    public int submitApproveInfo(int type, String name, String idnum, Object... args) throws NetworkException;
    
    

    /**
     * 车型认证
     * @param requestType
     * @param carId
     * @return
     * @throws NetworkException
     */
    public int submitMyVehicle(int requestType, int carId, Object... args) throws NetworkException;
    
    /**
     * 车型删除
     * @param carId
     * @return
     * @throws NetworkException
     */
    public int removeMyVehicle(int carId, Object... args) throws NetworkException;
    
    /**
	 * 常用车型批准
	 * @param status
	 * @param title
	 * @return
	 * @throws NetworkException
	 */
    public int approveMyVehicle(int status, String title, Object... args) throws NetworkException;
    
    /**
     * 账户余额退款
     * @return
     * @throws NetworkException
     */
    public int refundAccountBalance(Object... args) throws NetworkException;
    
    /**
     * 提交实名信息
     * @param name
     * @param phone 
     * @return
     * @throws NetworkException
     */
    public int setFefundAccount(String name, String phone, Object... args) throws NetworkException;
    
    /**
     * 查询用户账户余额
     * @return
     * @throws NetworkException
     */
    public int getUserAccount(long orderId, Object... args) throws NetworkException;
    
    /**
     * 查询用户设置通知
     * @return
     * @throws NetworkException
     */
    public int getUserNotificationConfig(Object... args) throws NetworkException;
    
    
    /**
     * 更新用户通知配置
     * @param chat
     * @param orderCancelConfirm
     * @param orderCancel
     * @param dynamicReply
     * @param innerMessageReply
     * @param innerDeclarationReply
     * @param locationKey
     * @return
     * @throws NetworkException
     */
    public int updateNotificationConfig(int chat, int orderCancelConfirm, int orderCancel, int dynamicReply, int innerMessageReply, int innerDeclarationReply, String locationKey, Object... args) throws NetworkException;

}
