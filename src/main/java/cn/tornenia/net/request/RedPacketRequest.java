package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.net.common.NetworkException;

import com.amap.api.location.AMapLocation;

/**
 * Server calls for fund raising, red packets, the five-yuan chat list and likes. Money comes in
 * three forms: a double in createRaiseFund and prepareRedPacket, a long in sendGetRedPacket, and a
 * String named red_bag_money in sendAcceptFivespot and sendTakeupFivespot. Each caller must
 * convert to the form the method declares. A red packet id is also mixed: a long in
 * getRedPacketDetail and sendTakeupFivespot, but a String in sendGetRedPacket. getRedPacketDetail
 * takes the Pagination before the id, the reverse of getRaiseFund, so swapping them is easy. Every
 * method ends in Object... args, so an extra trailing argument still compiles and lands in args
 * rather than failing.
 */
public interface RedPacketRequest {

	/**
	 * 创建众筹（提交众筹信息）
	 * 入参 标题，金额
	 * 出参 众筹详情信息  
	 * @return
	 * @throws NetworkException
	 */
	public int createRaiseFund(double money, int isPub, String title, int type, long userId, Object... args) throws NetworkException;

	/**
	 * 分页查询众筹列表
	 * @return
	 */
	public int getRaiseFundList(long userId,int type, Pagination pages, Object... args) throws NetworkException;

	/**
	 * 分页获取众筹详情(众筹信息、评论列表信息)
	 * @param key
	 * @param pages
	 * @return
	 * @throws NetworkException
	 */
	public int getRaiseFund(long key, Pagination pages, Object... args) throws NetworkException;

	
	/**
	 * 获取众筹线上支付结果 
	 * @return
	 * @throws NetworkException
	 */
	public int getRaiseFundOnlinePayResult(long key, Object... args) throws NetworkException;
	

	/**
	 * 众筹支付、众筹余额支付
	 * @param key
	 * @param type  1:众筹余额  2:微信
	 * @return
	 * @throws NetworkException
	 */
	public int raiseFund(long key, int type, Object... args)throws NetworkException;
	
	
	/**
	 * 分页获取红包列表
	 * @param type
	 * @param pages
	 * @return
	 * @throws NetworkException
	 */
	public int queryRedPacketReceiveList(int type, Pagination pages, Object... args) throws NetworkException;
	
	/**
	 * 获取红包详情列表
	 * @param pages
	 * @param redpackId
	 * @return
	 * @throws NetworkException
	 */
	public int getRedPacketDetail(Pagination pages, long redpackId, Object... args) throws NetworkException;

	/**
	 * 获取我发放出去的红包列表
	 * @param type
	 * @param pages
	 * @return
	 * @throws NetworkException
	 */
	public int queryRedPacketSendList(int type, Pagination pages, Object... args) throws NetworkException;

	/**
	 * 获取红包展示列表
	 * @return
	 * @throws NetworkException
	 */
	public int getRedPacketShowList(Object... args) throws NetworkException;
	
	/**
	 * 获取线上支付结果
	 * @param key
	 * @return
	 * @throws NetworkException
	 */
	public int getRedPacketOnlinePayResult(long key, Object... args) throws NetworkException;

	/**
	 * 点击红包，预处理
	 * @param keyId
	 * @return
	 * @throws NetworkException
	 */
	public int prepareGetRedPacket(long keyId, Object... args) throws NetworkException;

	/**
	 * 抢红包
	 * @param redPacketId
	 * @param money
	 * @return
	 * @throws NetworkException
	 */
	public int sendGetRedPacket(String redPacketId,long money, Object... args) throws NetworkException;

	
	/**
	 * 发红包
	 * @param money
	 * @param count
	 * @param locationKey
	 * @param type
	 * @param isPub
	 * @return
	 * @throws NetworkException
	 */
	public int prepareRedPacket(double money, int count, String locationKey, int type, int isPub, Object... args) throws NetworkException;

	/**
	 * 分页查询5元聊列表
	 * @param locationKey
	 * @param latitude
	 * @param longitude
	 * @param type
	 * @param pages
	 * @return
	 * @throws NetworkException
	 */
	public int queryWantChat5YuanList(String locationKey, double latitude, double longitude, int type, Pagination pages, Object... args)throws NetworkException;
	
	/**
	 * 发邮红包  提交评论
	 * @param key
	 * @param keyId
	 */
	public int sendRedPacketComment(String key, long keyId, Object... args) throws NetworkException;
	
	
	/**
	 * 邀点赞 列表
	 * @param location
	 * @param type
	 * @param pos
	 * @param pages
	 * @return
	 * @throws NetworkException
	 */
	public int queryFivespotList(AMapLocation location, int type, int pos, Pagination pages, Object... args) throws NetworkException;
	
	
	/**
	 * 5元领取成功发送
	 * @param version
	 * @param tag
	 * @param red_bag_money
	 * @param likeId
	 * @param isPay
	 * @return
	 * @throws NetworkException
	 */
	public int sendAcceptFivespot(String version, String tag, String red_bag_money, long likeId, int isPay, Object... args)throws NetworkException;


	/**
	 * 点赞 预处理
	 * @param type
	 * @param location
	 * @param tag 地区标签
	 * @param isPub
	 * @param user
	 * @return
	 * @throws NetworkException
	 */
	public int sendPublishFivespot(int type, AMapLocation location, String tag, int isPub, Chat5UserInfo user, Object... args) throws NetworkException;
	
	
	/**
	 * 点赞
	 * @param redPacketId
	 * @param version 时间戳
	 * @param tag 地区标签
	 * @param red_bag_money
	 * @return
	 * @throws NetworkException
	 */
	public int sendTakeupFivespot(long redPacketId, String version, String tag, String red_bag_money, Object... args) throws NetworkException;
	
		
	/**
	 * 上报用户点赞次数
	 * @throws NetworkException
	 */
	public int getFivespotPublishStatus(Object... args) throws NetworkException;
}
