/*
 * Builds JSON request bodies for posts, their replies and declarations, and hands each one to the
 * send path that BaseRequest provides. Most methods get a body from createPacketMessageBody, add
 * fields through JSONHelper under fixed keys, and then call sendRequestAttachSequence with one
 * Command id, the body and any caller userdata. Each method returns that call's int unchanged and
 * lets a NetworkException reach the caller. The class declares no fields, so calls need no
 * particular order. Free-text content passes through UserHelper.UTF2Unicode before it is stored,
 * while ids, coordinates and counts go in as given.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

/**
 * Implements RecommAndDynamicRequest by pairing BaseRequest's createPacketMessageBody with its
 * sendRequestAttachSequence, with one Command id per method.
 */
public class RecommAndDynamicRequestImpl extends BaseRequest implements RecommAndDynamicRequest {
	
	/**
	 * Location-based list query: lng and lat are written as doubles, citycode as a string, and
	 * count and page as ints. queryNearbyDynamicInfoList builds the same five keys from the same
	 * arguments, so only the Command id tells the two apart.
	 */
	@Override
	public int queryDynamicInfoList(double lng, double lat, String citycode, int count, int page, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putDouble(jobj, "lng", lng);
		JSONHelper.putDouble(jobj, "lat", lat);
		JSONHelper.putString(jobj, "citycode", citycode);
		JSONHelper.putInt(jobj, "count", count);
		JSONHelper.putInt(jobj, "page", page);
		
		return sendRequestAttachSequence(Command.ID_queryDynamicInfoList, jobj, userdata);
	}

	/**
	 * Fetches one post by its long infoid, and sends count under its own key next to it.
	 */
	@Override
	public int getDynamicInfo(long infoid, int count, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		JSONHelper.putInt(jobj, "count", count);
		
		return sendRequestAttachSequence(Command.ID_getDynamicInfo, jobj, userdata);
	}

	/**
	 * Copies nine fields of the DynamicInfo into the body. info must be non-null, because each
	 * getter is called on it directly before anything is sent.
	 */
	@Override
	public int createDynamicInfo(DynamicInfo info, Object... userdata) throws NetworkException {

		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putDouble(jobj, "lng", info.getLng());
		JSONHelper.putDouble(jobj, "lat", info.getLat());
		JSONHelper.putInt(jobj, "type", info.getType());
		JSONHelper.putString(jobj, "citycode", info.getCitycode());
		// Only content goes through UserHelper.UTF2Unicode; citycode, resource, ressize and addr
		// are stored exactly as their getters return them.
		JSONHelper.putString(jobj, "content", UserHelper.UTF2Unicode(info.getContent()));
		JSONHelper.putString(jobj, "resource", info.getResource());
		JSONHelper.putString(jobj, "ressize", info.getRessize());
		// Appending an empty string turns getRecommend() into its string form, so the recommend
		// key always carries a JSON string, whatever type the getter returns.
		JSONHelper.putString(jobj, "recommend", info.getRecommend() + "");
		JSONHelper.putString(jobj, "addr", info.getAddr());
		
		// createDeclarationInfo builds the same body from the same getters, and only this Command
		// id separates the two.
		return sendRequestAttachSequence(Command.ID_createDynamicInfo, jobj, userdata);
	}

	@Override
	public int deleteDynamicInfo(long infoid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		
		return sendRequestAttachSequence(Command.ID_deleteDynamicInfo, jobj, userdata);
	}

	/**
	 * Reply to post infoid aimed at user tuserid. type is passed through unchanged, and content
	 * gets the same UserHelper.UTF2Unicode conversion as post content.
	 */
	@Override
	public int sendDynamicReply(long infoid, long tuserid, int type, String content, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		JSONHelper.putLong(jobj, "tuserid", tuserid);
		JSONHelper.putInt(jobj, "type", type);
		JSONHelper.putString(jobj, "content", UserHelper.UTF2Unicode(content));
		
		return sendRequestAttachSequence(Command.ID_sendDynamicReply, jobj, userdata);
	}

	/**
	 * replyid is an int here, while every post id in this class is a long.
	 */
	@Override
	public int deleteDynamicReply(int replyid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putInt(jobj, "replyid", replyid);
		
		return sendRequestAttachSequence(Command.ID_deleteDynamicReply, jobj, userdata);
	}

	/**
	 * Has no inputs besides userdata, so it uses the sendRequestAttachSequence overload that takes
	 * no body.
	 */
	@Override
	public int queryNewDynamicReplyList(Object... userdata) throws NetworkException {

		return sendRequestAttachSequence(Command.ID_queryNewDynamicReplyList, userdata);
	}

	/**
	 * Overload of queryDynamicInfoList for one user's posts. It selects
	 * ID_queryDynamicInfoList_Target instead of ID_queryDynamicInfoList, and writes the pageCount
	 * argument under the key count.
	 */
	@Override
	public int queryDynamicInfoList(long tuserid, int page, int pageCount, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "tuserid", tuserid);
		JSONHelper.putInt(jobj, "page", page);
		JSONHelper.putInt(jobj, "count", pageCount);
		
		return sendRequestAttachSequence(Command.ID_queryDynamicInfoList_Target, jobj, userdata);
	}

	/**
	 * Same infoid, page and count body as queryCommentReplyList; only the Command id differs.
	 */
	@Override
	public int queryPraiseReplyList(long infoid, int page, int pageCount, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		JSONHelper.putInt(jobj, "page", page);
		JSONHelper.putInt(jobj, "count", pageCount);
		
		return sendRequestAttachSequence(Command.ID_queryPraiseReplyList, jobj, userdata);
	}

	@Override
	public int queryCommentReplyList(long infoid, int page, int pageCount, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		JSONHelper.putInt(jobj, "page", page);
		JSONHelper.putInt(jobj, "count", pageCount);
		
		return sendRequestAttachSequence(Command.ID_queryCommentReplyList, jobj, userdata);
	}

	/**
	 * recommendVideo, playVideo and shareDynamic each send only infoid and differ just in their
	 * Command id.
	 */
	@Override
	public int recommendVideo(long infoid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		
		return sendRequestAttachSequence(Command.ID_recommendVideo, jobj, userdata);
	}

	@Override
	public int playVideo(long infoid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		
		return sendRequestAttachSequence(Command.ID_playVideo, jobj, userdata);
	}

	@Override
	public int shareDynamic(long infoid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		
		return sendRequestAttachSequence(Command.ID_shareDynamic, jobj, userdata);
	}

	/**
	 * Complaint about post infoid; type is written as an int, unchanged.
	 */
	@Override
	public int complainDynamicInfo(long infoid, int type, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		JSONHelper.putInt(jobj, "type", type);
		
		return sendRequestAttachSequence(Command.ID_complainDynamicInfo, jobj, userdata);
	}

	/**
	 * Declares no userdata parameter, so sendRequestAttachSequence receives only the Command id
	 * and the body.
	 */
	@Override
	public int reportQueryNewDynamicReplyTime(long time) throws NetworkException {

		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "time", time);
		
		return sendRequestAttachSequence(Command.ID_ReportQueryNewDynamicReplyTime, jobj);
	}

	/**
	 * Body is identical to the location-based queryDynamicInfoList, and
	 * ID_queryNearbyDynamicInfoList selects this variant.
	 */
	@Override
	public int queryNearbyDynamicInfoList(double lng, double lat, String citycode, int count,
			int page, Object... userdata) throws NetworkException {
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putDouble(jobj, "lng", lng);
		JSONHelper.putDouble(jobj, "lat", lat);
		JSONHelper.putString(jobj, "citycode", citycode);
		JSONHelper.putInt(jobj, "count", count);
		JSONHelper.putInt(jobj, "page", page);
		
		return sendRequestAttachSequence(Command.ID_queryNearbyDynamicInfoList, jobj, userdata);
	}

	/**
	 * Mirror of createDynamicInfo under ID_createDeclarationInfo. A field added to one body does
	 * not reach the other, so when DynamicInfo gains a field that should be sent, both methods
	 * need the same change.
	 */
	@Override
	public int createDeclarationInfo(DynamicInfo info, Object... userdata) throws NetworkException {
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putDouble(jobj, "lng", info.getLng());
		JSONHelper.putDouble(jobj, "lat", info.getLat());
		JSONHelper.putInt(jobj, "type", info.getType());
		JSONHelper.putString(jobj, "citycode", info.getCitycode());
		JSONHelper.putString(jobj, "content", UserHelper.UTF2Unicode(info.getContent()));
		JSONHelper.putString(jobj, "resource", info.getResource());
		JSONHelper.putString(jobj, "ressize", info.getRessize());
		JSONHelper.putString(jobj, "recommend", info.getRecommend() + "");
		JSONHelper.putString(jobj, "addr", info.getAddr());
		
		return sendRequestAttachSequence(Command.ID_createDeclarationInfo, jobj, userdata);
	}

	/**
	 * Takes the location, count and page fields of the other location queries and adds sex as an
	 * int.
	 */
	@Override
	public int queryDeclarationInfoList(double lng, double lat, String citycode, int sex, int count,
			int page, Object... userdata) throws NetworkException {
		

		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putDouble(jobj, "lng", lng);
		JSONHelper.putDouble(jobj, "lat", lat);
		JSONHelper.putString(jobj, "citycode", citycode);
		JSONHelper.putInt(jobj, "count", count);
		JSONHelper.putInt(jobj, "page", page);
		JSONHelper.putInt(jobj, "sex", sex);
		
		return sendRequestAttachSequence(Command.ID_queryDeclarationInfoList, jobj, userdata);
	}

	@Override
	public int deleteDeclarationInfo(long infoid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		
		return sendRequestAttachSequence(Command.ID_deleteDeclarationInfo, jobj, userdata);
	}

	/**
	 * Like deleteDeclarationInfo, this sends only infoid, matching its post counterpart apart from
	 * the Command id.
	 */
	@Override
	public int playDeclarationVideo(long infoid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		
		return sendRequestAttachSequence(Command.ID_playDeclarationVideo, jobj, userdata);
	}

	/**
	 * Same four fields and the same UTF2Unicode conversion as sendDynamicReply, sent under
	 * ID_sendDeclarationReply.
	 */
	@Override
	public int sendDeclarationReply(long infoid, long tuserid, int type,
			String content, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "infoid", infoid);
		JSONHelper.putLong(jobj, "tuserid", tuserid);
		JSONHelper.putInt(jobj, "type", type);
		JSONHelper.putString(jobj, "content", UserHelper.UTF2Unicode(content));
		
		return sendRequestAttachSequence(Command.ID_sendDeclarationReply, jobj, userdata);
	}

}
