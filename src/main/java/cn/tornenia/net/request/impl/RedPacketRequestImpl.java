/*
 * Builds JSON request bodies for red packets, fund raising and the fivespot flow, and sends each
 * one through BaseRequest. Most methods take a body from createPacketMessageBody, add fields with
 * JSONHelper, and pass a Command id, the body and userdata to sendRequestAttachSequence, returning
 * its int. The two red packet list queries and getRedPacketDetail also pass their Pagination
 * object to that call, while the other paged methods only copy its page and count into the body.
 * Methods without inputs send the Command id alone. Names and free text go through
 * UserHelper.UTF2Unicode, and the class declares no fields.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.common.BaseRequest;

import com.amap.api.location.AMapLocation;

import org.json.JSONObject;

/**
 * Implements RedPacketRequest on top of BaseRequest's body building and sending, with one Command
 * id per method.
 */
public class RedPacketRequestImpl extends BaseRequest implements RedPacketRequest {

	/**
	 * Sent-list query filtered by year. pagination must be non-null, because page and count are
	 * read from it before anything is sent.
	 */
	@Override
	public int queryRedPacketSendList(int year, Pagination pagination, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putInt(jobj, "year", year);
		JSONHelper.putInt(jobj, "page", pagination.getPage());
		JSONHelper.putInt(jobj, "count", pagination.getCount());

		// The Pagination is handed to the send call as well, between the body and userdata,
		// besides being copied into the body as two ints.
		return sendRequestAttachSequence(Command.ID_QueryRedPacketSendList, jobj, pagination, userdata);
	}
	
	/**
	 * Counterpart of queryRedPacketSendList, with the same body and arguments, under
	 * ID_QueryRedPacketReceiveList.
	 */
	@Override
	public int queryRedPacketReceiveList(int year, Pagination pagination, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putInt(jobj, "year", year);
		JSONHelper.putInt(jobj, "page", pagination.getPage());
		JSONHelper.putInt(jobj, "count", pagination.getCount());

		return sendRequestAttachSequence(Command.ID_QueryRedPacketReceiveList, jobj, pagination, userdata);
	}
	
	/**
	 * Sends amount, num, content, type and paytype. Only amount is transformed numerically, and
	 * only content is converted with UserHelper.UTF2Unicode.
	 */
	@Override
	public int prepareRedPacket(double amount, int num, String content, int type, int paytype,
			Object... userdata) throws NetworkException {

		JSONObject jobj = createPacketMessageBody();
		// amount is multiplied by 100 and rounded up with Math.ceil, and the result is still
		// written as a double. For example, 12.341 gives about 1234.1, which becomes 1235.0, and 5
		// gives 500.0. Because ceil only rounds upward, a fraction below one hundredth is never
		// dropped.
		JSONHelper.putDouble(jobj, "amount", Math.ceil(amount * 100));
		JSONHelper.putInt(jobj, "num", num);
		JSONHelper.putString(jobj, "content", UserHelper.UTF2Unicode(content));
		JSONHelper.putInt(jobj, "type", type);
		JSONHelper.putInt(jobj, "paytype", paytype);
		
		return sendRequestAttachSequence(Command.ID_PrepareRedPacket, jobj, userdata);
	}

	/**
	 * Sends only the orderid to ask for the online payment result.
	 */
	@Override
	public int getRedPacketOnlinePayResult(long orderid, Object... userdata) throws NetworkException {

		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "orderid", orderid);

		return sendRequestAttachSequence(Command.ID_GetRedPacketOnlinePayResult, jobj, userdata);
	}
	
	@Override
	public int prepareGetRedPacket(long packetid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "packetid", packetid);
		
		return sendRequestAttachSequence(Command.ID_PrepareGetRedPacket, jobj, userdata);
	}

	/**
	 * prepareGetRedPacket sends packetid alone, while this call adds the username after converting
	 * it with UserHelper.UTF2Unicode.
	 */
	@Override
	public int sendGetRedPacket(String username, long packetid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putString(jobj, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putLong(jobj, "packetid", packetid);
		
		return sendRequestAttachSequence(Command.ID_SendGetRedPacket, jobj, userdata);
	}

	/**
	 * Paged detail for one packet. The Pagination argument is named page here; its page and count
	 * go into the body, and the object itself also goes to the send call.
	 */
	@Override
	public int getRedPacketDetail(Pagination page, long packetid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "packetid", packetid);
		JSONHelper.putInt(jobj, "page", page.getPage());
		JSONHelper.putInt(jobj, "count", page.getCount());
		
		return sendRequestAttachSequence(Command.ID_GetRedPacketDetail, jobj, page, userdata);
	}
	
	/**
	 * Comment content is converted with UserHelper.UTF2Unicode, while packetid goes in unchanged.
	 */
	@Override
	public int sendRedPacketComment(String content, long packetid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "packetid", packetid);
		JSONHelper.putString(jobj, "content", UserHelper.UTF2Unicode(content));
		
		return sendRequestAttachSequence(Command.ID_SendRedPacketComment, jobj, userdata);
	}

	/**
	 * Paged list filtered by location and sex. It sends ID_queryFivespotList, the same Command id
	 * as queryFivespotList, but takes citycode, lng and lat as arguments and sends no purpose
	 * field.
	 */
	@Override
	public int queryWantChat5YuanList(String citycode, double lng, double lat, int sex, Pagination page,
			Object... userdata) throws NetworkException {

		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putString(jobj, "citycode", citycode);
		JSONHelper.putDouble(jobj, "lng", lng);
		JSONHelper.putDouble(jobj, "lat", lat);
		JSONHelper.putInt(jobj, "sex", sex);
		JSONHelper.putInt(jobj, "page", page.getPage());
		JSONHelper.putInt(jobj, "count", page.getCount());

		return sendRequestAttachSequence(Command.ID_queryFivespotList, jobj, userdata);
	}

	/**
	 * amount is written unchanged here, without the scale-and-ceil step that prepareRedPacket
	 * applies. targettype and targetid are the same pair that getRaiseFundList filters on.
	 */
	@Override
	public int createRaiseFund(double amount, int num, String content, int targettype, long targetid,
			Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putDouble(jobj, "amount", amount);
		JSONHelper.putInt(jobj, "num", num);
		JSONHelper.putString(jobj, "content", UserHelper.UTF2Unicode(content));
		JSONHelper.putInt(jobj, "targettype", targettype);
		JSONHelper.putLong(jobj, "targetid", targetid);
		
		return sendRequestAttachSequence(Command.ID_createRaiseFund, jobj, userdata);
	}

	/**
	 * Sends fundid with the chosen paytype. The matching payment result is queried separately by
	 * orderid through getRaiseFundOnlinePayResult.
	 */
	@Override
	public int raiseFund(long fundid, int paytype, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "fundid", fundid);
		JSONHelper.putInt(jobj, "paytype", paytype);
		
		return sendRequestAttachSequence(Command.ID_raiseFund, jobj, userdata);
	}

	@Override
	public int getRaiseFundOnlinePayResult(long orderid, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "orderid", orderid);
		
		return sendRequestAttachSequence(Command.ID_getRaiseFundOnlinePayResult, jobj, userdata);
	}
	
	/**
	 * Copies page and count from the Pagination into the body, but, unlike getRedPacketDetail,
	 * does not pass the Pagination itself to the send call.
	 */
	@Override
	public int getRaiseFund(long fundid, Pagination page, Object... userdata) throws NetworkException {
	
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "fundid", fundid);
		JSONHelper.putInt(jobj, "page", page.getPage());
		JSONHelper.putInt(jobj, "count", page.getCount());
		
		return sendRequestAttachSequence(Command.ID_getRaiseFund, jobj, userdata);
	}
	
	/**
	 * Filters by targetid and targettype, and pages the same way as getRaiseFund.
	 */
	@Override
	public int getRaiseFundList(long targetid, int targettype, Pagination page, Object...userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "targetid", targetid);
		JSONHelper.putInt(jobj, "targettype", targettype);
		JSONHelper.putInt(jobj, "page", page.getPage());
		JSONHelper.putInt(jobj, "count", page.getCount());
		
		return sendRequestAttachSequence(Command.ID_getRaiseFundList, jobj, userdata);
	}

	/**
	 * Status query with no body: only the Command id and userdata are sent.
	 */
	@Override
	public int getFivespotPublishStatus(Object... userdata) throws NetworkException {

		return sendRequestAttachSequence(Command.ID_getFivespotPublishStatus, userdata);
	}
	
	/**
	 * location supplies citycode, longitude and latitude, and chat5UserInfo supplies the profile
	 * fields. Both must be non-null, since their getters are called directly.
	 */
	@Override
	public int sendPublishFivespot(int type, AMapLocation location, String shead, int sex, Chat5UserInfo chat5UserInfo, Object... userdata)
			throws NetworkException {
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putString(jobj, "citycode", location.getCityCode());
		JSONHelper.putDouble(jobj, "lng", location.getLongitude());
		JSONHelper.putDouble(jobj, "lat", location.getLatitude());
		JSONHelper.putString(jobj, "shead", shead);
		JSONHelper.putInt(jobj, "type", type);
		JSONHelper.putInt(jobj, "sex", sex);
		
		// purpose, starsign, the age and height bounds and income are written as ints, while tags,
		// targettags and topic are written as strings.
		JSONHelper.putInt(jobj, "purpose", chat5UserInfo.getPurpose());
		JSONHelper.putString(jobj, "tags", chat5UserInfo.getTags()); //每次都上传自己的约会标签
		JSONHelper.putString(jobj, "targettags", chat5UserInfo.getTargettags()); //心仪对象
		JSONHelper.putString(jobj, "topic", chat5UserInfo.getTopic()); //约会主题
		JSONHelper.putInt(jobj, "starsign", chat5UserInfo.getStarsign()); //星座
		JSONHelper.putInt(jobj, "agemin", chat5UserInfo.getAgemin()); //年龄最小
		JSONHelper.putInt(jobj, "agemax", chat5UserInfo.getAgemax()); //年龄最大
		JSONHelper.putInt(jobj, "heightmin", chat5UserInfo.getHeightmin()); //身高最小
		JSONHelper.putInt(jobj, "heightmax", chat5UserInfo.getHeightmax()); //身高最大
		JSONHelper.putInt(jobj, "income", chat5UserInfo.getIncome()); //收入
		
		return sendRequestAttachSequence(Command.ID_sendPublishFivespot, jobj, userdata);
	}
	
	/**
	 * Reads citycode, lng and lat from the AMapLocation rather than taking them as arguments, and
	 * adds purpose to the sex filter and the page fields.
	 */
	@Override
	public int queryFivespotList(AMapLocation location, int sex, int purpose, Pagination page, Object... userdata)
			throws NetworkException {
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putString(jobj, "citycode", location.getCityCode());
		JSONHelper.putDouble(jobj, "lng", location.getLongitude());
		JSONHelper.putDouble(jobj, "lat", location.getLatitude());
		JSONHelper.putInt(jobj, "sex", sex);
		JSONHelper.putInt(jobj, "purpose", purpose);
		JSONHelper.putInt(jobj, "page", page.getPage());
		JSONHelper.putInt(jobj, "count", page.getCount());

		return sendRequestAttachSequence(Command.ID_queryFivespotList, jobj, userdata);
	}
	
	/**
	 * Sends tuserid, the username after UserHelper.UTF2Unicode, and shead as given.
	 */
	@Override
	public int sendTakeupFivespot(long tuserid, String username, String shead, String birthday, Object... userdata) throws NetworkException {
	
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putLong(jobj, "tuserid", tuserid);
		JSONHelper.putString(jobj, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putString(jobj, "shead", shead);
		
		return sendRequestAttachSequence(Command.ID_sendTakeupFivespot, jobj, userdata);
	}
	
	/**
	 * accept is an int sent as given, together with tuserid, username, shead and birthday. Only
	 * username goes through UserHelper.UTF2Unicode.
	 */
	@Override
	public int sendAcceptFivespot(String username, String shead, String birthday, long tuserid, int accept, Object... userdata) throws NetworkException {
		
		JSONObject jobj = createPacketMessageBody();
		JSONHelper.putString(jobj, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putString(jobj, "shead", shead);
		JSONHelper.putString(jobj, "birthday", birthday);
		JSONHelper.putLong(jobj, "tuserid", tuserid);
		JSONHelper.putInt(jobj, "accept", accept);
		
		return sendRequestAttachSequence(Command.ID_sendAcceptFivespot, jobj, userdata);
	}

	/**
	 * Sends no body, only ID_getRedPacketShowList and userdata, and returns the send call's int.
	 */
	@Override
	public int getRedPacketShowList(Object... userdata) throws NetworkException {

		return sendRequestAttachSequence(Command.ID_getRedPacketShowList, userdata);
	}

}
