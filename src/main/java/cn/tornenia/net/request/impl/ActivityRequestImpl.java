/*
 * Builds the request packets for the gathering (聚会) features and hands each one to the inherited
 * sendRequestAttachSequence, returning the int it yields. Every method follows the same three
 * steps. It gets a fresh body from createPacketMessageBody, copies its arguments or entity getters
 * into it under fixed JSON keys through JSONHelper, then sends it with a Command id and the
 * caller's attachment. List queries that take a Pagination pass it as an extra send argument,
 * except queryOrgActivityList, which writes page and count into the body itself. The class holds
 * no fields, so the calls share no state here.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

//聚会业务
public class ActivityRequestImpl extends BaseRequest implements ActivityRequest{
	//分组首页
	@Override
	public int queryIndexGroupList(String citycode, Pagination page, Object... attachment) throws NetworkException {
		// citycode is the only body field; paging comes from page, which is handed to the send
		// call rather than written into the body.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", citycode);
		return this.sendRequestAttachSequence(Command.ID_queryIndexGroupList, body, page, attachment);
	}
	
	//聚会首页列表
	@Override
	public int queryActivityList(String citycode, String timetype, Pagination page, Object... attachment) throws NetworkException {
		// timetype is sent as the caller's string with no check, and page is passed as a separate
		// send argument as in queryIndexGroupList.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", citycode);
		JSONHelper.putString(body, "timetype", timetype);
		return this.sendRequestAttachSequence(Command.ID_queryActivityList, body, page, attachment);
	}
	
	/**
	 * 聚会新首页
	 * */
	@Override
	public int queryNewActivityList(String citycode, Object... attachment) throws NetworkException {
		// Unlike queryActivityList, no Pagination is taken, so the request carries only citycode.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", citycode);
		return this.sendRequestAttachSequence(Command.ID_queryNewActivityList, body, attachment);
	}
	
	//获取聚会信息
	@Override
	public int getActivityInfo(long activityid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		return this.sendRequestAttachSequence(Command.ID_getActivityInfo, body, attachment);
	}

	//查询用户所有的优惠券
	@Override
	public int queryUserCouponsList(long activityid, Object... attachment) throws NetworkException {
		// The coupon query is keyed only by activityid; no user id is put in the body.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		return this.sendRequestAttachSequence(Command.ID_queryUserCouponsList, body, attachment);
	}

	//到场付模式【免费】参加活动
	@Override
	public int takePartInActivityPayForFree(long activityid, String mobile, Object... attachment) throws NetworkException {
		// The free, on-spot and online join requests share the activityid and mobile pair. The
		// free and on-spot variants differ only in their Command id.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		JSONHelper.putString(body, "mobile", mobile);
		return this.sendRequestAttachSequence(Command.ID_takePartInActivityPayForFree, body, attachment);
	}

	//到场付模式 【现场付】参加活动
	@Override
	public int takePartInActivityPayOnSpot(long activityid, String mobile, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		JSONHelper.putString(body, "mobile", mobile);
		return this.sendRequestAttachSequence(Command.ID_takePartInActivityPayOnSpot, body, attachment);
	}

	//到场付模式【线上付】参加活动
	@Override
	public int takePartInActivityPayOnline(long activityid, String mobile, long couponsid, int usebalance, Object... attachment) throws NetworkException {
		// couponsid and usebalance are added on top of the activityid and mobile pair, and both
		// are passed through unchecked.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		JSONHelper.putString(body, "mobile", mobile);
		JSONHelper.putLong(body, "couponsid", couponsid);
		JSONHelper.putInt(body, "usebalance", usebalance);
		return this.sendRequestAttachSequence(Command.ID_takePartInActivityPayOnline, body, attachment);
	}

	//[线上付]活动付款失败查询付款结果
	@Override
	public int getActivityOnlinePayResult(String orderid, Object... attachment) throws NetworkException {
		// Here orderid is a String, while cancelActivityOrder sends a long orderid, so callers
		// need the matching type for each command.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "orderid", orderid);
		return this.sendRequestAttachSequence(Command.ID_getActivityOnlinePayResult, body, attachment);
	}

	//取消活动订单
	@Override
	public int cancelActivityOrder(long orderid, int reason, String content, Object... attachment) throws NetworkException {
		// reason is an int code and content is free text; both are sent as given alongside the
		// long orderid.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "orderid", orderid);
		JSONHelper.putInt(body, "reason", reason);
		JSONHelper.putString(body, "content", content);
		return this.sendRequestAttachSequence(Command.ID_cancelActivityOrder, body, attachment);
	}

	//获取用户参加的所有聚会
	@Override
	public int queryUserActivityList(long tuserid, Pagination page, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserid);
		return this.sendRequestAttachSequence(Command.ID_queryUserActivityList, body, page, attachment);
	}

	//发送聚会邀请
	@Override
	public int sendActivityInvite(ActivityInvite activityInvite, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// The invitee's id goes under "tuserid" even though it is read from getUserid.
		// activityInvite must be non-null, since every field is read from it.
		JSONHelper.putLong(body, "tuserid", activityInvite.getUserid());
		// Only the username passes through UserHelper.UTF2Unicode; activityname, theme and the
		// other strings go out as the getters return them.
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(activityInvite.getUsername()));
		JSONHelper.putLong(body, "activityid", activityInvite.getActivityid());
		JSONHelper.putString(body, "activityname", activityInvite.getActivityname());
		JSONHelper.putString(body, "blogo", activityInvite.getBlogo());
		JSONHelper.putString(body, "theme", activityInvite.getTheme());
		JSONHelper.putLong(body, "starttime", activityInvite.getStarttime());
		
		// The last three fields add the avatar, sex and birthday from the same ActivityInvite.
		JSONHelper.putString(body, "shead", activityInvite.getShead());
		JSONHelper.putInt(body, "sex", activityInvite.getSex());
		JSONHelper.putString(body, "birthday", activityInvite.getBirthday());
		return this.sendRequestAttachSequence(Command.ID_sendActivityInvite, body, attachment);
	}

	//获取参加某活动的所有用户
	@Override
	public int queryActivityUserList(long activityid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		return this.sendRequestAttachSequence(Command.ID_queryActivityUserList, body, attachment);
	}

	//首页获取最新的聚会
	@Override
	public int queryIndexActivityList(String citycode, Pagination page, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", citycode);
		return this.sendRequestAttachSequence(Command.ID_queryIndexActivityList, body, page, attachment);
	}

	//聚会聊天
	@Override
	public int sendActivityMessage(int privateValue, ActivityMessage activityMessage, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Sender details come from activityMessage.getUserInfo(), which must be non-null or the
		// getUserid call throws.
		JSONHelper.putLong(body, "activityid", activityMessage.getActivityid());
		JSONHelper.putLong(body, "userid", activityMessage.getUserInfo().getUserid());
		// As in sendActivityInvite, only the username is passed through UserHelper.UTF2Unicode;
		// content is put unchanged.
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(activityMessage.getUserInfo().getUsername()));
		JSONHelper.putString(body, "shead", activityMessage.getUserInfo().getShead());
		JSONHelper.putInt(body, "sex", activityMessage.getUserInfo().getSex());
		JSONHelper.putString(body, "birthday", activityMessage.getUserInfo().getBirthday());
		JSONHelper.putString(body, "content", activityMessage.getContent());
		// Both time and ltime are copied from the message, and lng and lat are put as doubles, so
		// whatever the getters return is sent even for a message without a position.
		JSONHelper.putLong(body, "time", activityMessage.getTime());
		JSONHelper.putLong(body, "ltime", activityMessage.getLtime());
		JSONHelper.putInt(body, "type", activityMessage.getType());
		JSONHelper.putDouble(body, "lng", activityMessage.getLng());
		JSONHelper.putDouble(body, "lat", activityMessage.getLat());
		return this.sendRequestAttachSequence(Command.ID_sendActivityMessage, body, attachment);
	}

	//用户查询历史参加聚会
	@Override
	public int queryHistoryActivityList(long tuserid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// tuserid is written as a string, so 42 becomes "42", while queryUserActivityList sends
		// the same key as a long.
		JSONHelper.putString(body, "tuserid", String.valueOf(tuserid));
		return this.sendRequestAttachSequence(Command.ID_queryHistoryActivityList, body, attachment);
	}

	//设置聚会聊天参数
	@Override
	public int configActivityChat(long activityid, int config, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		// config is an int put as given; the class does no range check on it.
		JSONHelper.putInt(body, "config", config);
		return this.sendRequestAttachSequence(Command.ID_configActivityChat, body, attachment);
	}
	
	//获取聚会头部分享信息
	@Override
	public int getActivityShortInfo(long activityid,Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		return this.sendRequestAttachSequence(Command.ID_getActivityShortInfo, body, attachment);
	}
	
	/* 分享聚会
	 * @param activityid 聚会id
	 * @param target  分享渠道
	 */
	@Override
	public int shareActivity(long activityid, int target, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		// target is the share channel code, put as an int with no check.
		JSONHelper.putInt(body, "target", target);
		return this.sendRequestAttachSequence(Command.ID_shareActivity, body, attachment);
	}
	
	
	
	/* 创建发布聚会
	 * @param activityInfo 聚会信息
	 */
	@Override
	public int createActivityInfo(ActivityInfo activityInfo, Object... attachment) throws NetworkException {
		 JSONObject body = createPacketMessageBody();
		 // Every field is read from activityInfo in one pass, so it must be non-null, and a new
		 // field needs its own put here.
		 JSONHelper.putInt(body, "orgtype", activityInfo.getOrgtype());
		 JSONHelper.putLong(body, "orgid", activityInfo.getOrgid());
		 // tagid is routed through Integer.valueOf before putInt, unlike the other int fields,
		 // which are put straight from their getters.
		 JSONHelper.putInt(body, "tagid", Integer.valueOf(activityInfo.getTagid()));
		 JSONHelper.putString(body, "cover", activityInfo.getCover());
		 JSONHelper.putString(body, "activityname", activityInfo.getActivityname());
		 // Capacity and price are split by sex: maxnummale/maxnumfemale and costmale/costfemale
		 // are separate ints.
		 JSONHelper.putInt(body, "maxnummale", activityInfo.getMaxnummale());
		 JSONHelper.putInt(body, "maxnumfemale", activityInfo.getMaxnumfemale());
		 // starttime, lastordertime and endtime are sent as longs with no ordering check between
		 // them.
		 JSONHelper.putLong(body, "starttime", activityInfo.getStarttime());
		 JSONHelper.putLong(body, "lastordertime", activityInfo.getLastordertime());
		 JSONHelper.putLong(body, "endtime", activityInfo.getEndtime());
		 JSONHelper.putInt(body, "costmale", activityInfo.getCostmale());
		 JSONHelper.putInt(body, "costfemale", activityInfo.getCostfemale());
		 JSONHelper.putLong(body, "clubid", activityInfo.getClubid());
		 JSONHelper.putString(body, "clubname", activityInfo.getClubname());
		 JSONHelper.putString(body, "addr", activityInfo.getAddr());
		 JSONHelper.putDouble(body, "lng", activityInfo.getLng());
		 JSONHelper.putDouble(body, "lat", activityInfo.getLat());
		 JSONHelper.putString(body, "pics", activityInfo.getPics());
		 JSONHelper.putString(body, "intro", activityInfo.getIntro());
		 JSONHelper.putInt(body, "openingincome", activityInfo.getOpeningincome());
		 JSONHelper.putInt(body, "openingnum", activityInfo.getOpeningnum());
		 JSONHelper.putString(body, "mobile", activityInfo.getMobile());
		 JSONHelper.putString(body, "citycode", activityInfo.getCitycode());
		return this.sendRequestAttachSequence(Command.ID_createActivityInfo, body, attachment);

	}
	
	/**
	 * 查询发布聚会的列表
	 * @param orgtype   机构类型
	 * @param orgid     机构id
	 * @param page      分页信息
	 */
	@Override
	public int queryOrgActivityList(int orgtype, long orgid, Pagination page, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "orgtype", orgtype);
		JSONHelper.putLong(body, "orgid", orgid);
		// page must be non-null because its getters are read here. Page and count go in the body,
		// and page is not passed to the send call, unlike the other paged queries.
		JSONHelper.putInt(body, "page", page.getPage());
		JSONHelper.putInt(body, "count", page.getCount());
		return this.sendRequestAttachSequence(Command.ID_queryOrgActivityList, body, attachment);
	}
}
