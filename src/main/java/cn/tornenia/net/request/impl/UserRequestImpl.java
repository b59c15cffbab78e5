/*
 * Builds and sends the user-related requests: profile reads and updates, photos, groups, medals,
 * complaints, passwords, notification settings, impression tags, vehicles, account and payment
 * settings, verification and VIP orders. Most methods follow one pattern. They get a fresh body
 * from createPacketMessageBody, write fields into it through JSONHelper under the server's key
 * names, and pass the body with a Command id and the caller's attachment varargs to
 * sendRequestAttachSequence, returning that call's int. getUserNotificationConfig and removeBgPic
 * send no body at all. The class keeps no state of its own, so calls can come in any order, and a
 * NetworkException from the send reaches the caller uncaught.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class UserRequestImpl extends BaseRequest implements UserRequest {

	public int getUserInfo(long userid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// The target user goes under the key tuserid, the same key the photo, medal, short-info,
		// complaint and impression requests write as a long.
		JSONHelper.putLong(body, "tuserid", userid);
		return this.sendRequestAttachSequence(Command.ID_getUserInfo, body, attachment);
	}

	public int queryUserInfo(String condition, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "condition", condition);
		return this.sendRequestAttachSequence(Command.ID_queryUserInfo, body, attachment);
	}

	public int updateUserInfo(UserInfo userInfo, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Only username and sign pass through UserHelper.UTF2Unicode before sending; birthday,
		// region and the int fields are written exactly as the UserInfo getters return them.
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
		JSONHelper.putString(body, "birthday", userInfo.getBirthday());
		JSONHelper.putString(body, "sign", UserHelper.UTF2Unicode(userInfo.getSign()));
		JSONHelper.putInt(body, "sex", userInfo.getSex());
		JSONHelper.putInt(body, "emotion", userInfo.getEmotion());
		JSONHelper.putString(body, "prov", userInfo.getProv());
		JSONHelper.putString(body, "city", userInfo.getCity());
		return this.sendRequestAttachSequence(Command.ID_updateUserInfo, body, attachment);
	}

	public int updateUserInfo(JSONObject taget, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// JSONHelper.concat merges the caller's object into the new body. Unlike the other two
		// overloads, nothing here runs UTF2Unicode over username or sign.
		JSONHelper.concat(body, taget);
		return this.sendRequestAttachSequence(Command.ID_updateUserInfo, body, attachment);
	}

	public int updateUserInfo(String key, String value, Object... attachment) throws NetworkException {
		// This follows the UserInfo overload: a username or sign value is converted with
		// UTF2Unicode, any other key is sent as given, and a null key skips the conversion check
		// without throwing here.
		if (key != null && (key.equals("username") || key.equals("sign"))) {
			value = UserHelper.UTF2Unicode(value);
		}
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, key, value);
		return this.sendRequestAttachSequence(Command.ID_updateUserInfo, body, attachment);
	}

	public int queryUserPhotoList(long userid,Pagination pagination, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		// Paging is not written into the body. The Pagination goes to the
		// sendRequestAttachSequence overload that takes it alongside the attachment.
		return this.sendRequestAttachSequence(Command.ID_queryUserPhotoList, body, pagination, attachment);
	}

	public int deleteUserPhoto(long photoid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "photoid", photoid);
		return this.sendRequestAttachSequence(Command.ID_deleteUserPhoto, body, attachment);
	}

	public int queryUserGroupList(Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// This sends the group version stored in shared preferences, read as an int and written as
		// a long. With nothing stored, the version sent is 0.
		JSONHelper.putLong(body, "version", SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUP_VERSION, 0));
		return this.sendRequestAttachSequence(Command.ID_queryUserGroupList, body, attachment);
	}

	public int queryUserMedalList(long userid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		return this.sendRequestAttachSequence(Command.ID_queryUserMedalList, body, attachment);
	}

	public int getUserShortInfo(long userid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		return this.sendRequestAttachSequence(Command.ID_getUserShortInfo, body, attachment);
	}

	public int complainUser(long userid, int type, String uuid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", userid);
		JSONHelper.putInt(body, "type", type);
		// The uuid argument is sent under the key resource, not uuid.
		JSONHelper.putString(body, "resource", uuid);
		return this.sendRequestAttachSequence(Command.ID_complainUser, body, attachment);
	}

	public int updatePasswd(String oldpasswd, String passwd, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Both passwords pass through UserHelper.desCrypto with UserHelper.finger before going
		// into the body. updatePayPassword and checkPayPassword give paypasswd the same treatment.
		JSONHelper.putString(body, "oldpasswd", UserHelper.desCrypto(oldpasswd, UserHelper.finger));
		JSONHelper.putString(body, "passwd", UserHelper.desCrypto(passwd, UserHelper.finger));
		return this.sendRequestAttachSequence(Command.ID_updatePasswd, body, attachment);
	}

	public int getUserNotificationConfig(Object... attachment) throws NetworkException {
		// No body is built here. This uses the sendRequestAttachSequence overload that takes only
		// the command id and the attachment, as removeBgPic does.
		return this.sendRequestAttachSequence(Command.ID_getUserNotificationConfig, attachment);
	}

	public int updateNotificationConfig(int open, int show, int invite, int dynamic, int sound, int vibrate, String period, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Each int switch goes into its own key, in parameter order. period is sent as the
		// caller's string, unparsed.
		JSONHelper.putInt(body, "open", open);
		JSONHelper.putInt(body, "show", show);
		JSONHelper.putInt(body, "invite", invite);
		JSONHelper.putInt(body, "dynamic", dynamic);
		JSONHelper.putInt(body, "sound", sound);
		JSONHelper.putInt(body, "vibrate", vibrate);
		JSONHelper.putString(body, "period", period);
		return this.sendRequestAttachSequence(Command.ID_updateNotificationConfig, body, attachment);
	}

	public int removeBgPic(Object... attachment) throws NetworkException {
		return this.sendRequestAttachSequence(Command.ID_removeBgPic, attachment);
	}

	public int setUserImpressTag(long tuserid, String tagids, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserid);
		JSONHelper.putString(body, "tagids", tagids);
		return this.sendRequestAttachSequence(Command.ID_setUserImpressTag, body, attachment);
	}

	public int removeUserImpressTag(int tagid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "tagid", tagid);
		return this.sendRequestAttachSequence(Command.ID_removeUserImpressTag, body, attachment);
	}

	public int submitMyVehicle(int modelid, int vehicleid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "modelid", modelid);
		JSONHelper.putInt(body, "vehicleid", vehicleid);
		return this.sendRequestAttachSequence(Command.ID_submitMyVehicle, body, attachment);
	}

	public int removeMyVehicle(int vehicleid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "vehicleid", vehicleid);
		return this.sendRequestAttachSequence(Command.ID_removeMyVehicle, body, attachment);
	}

	public int approveMyVehicle(int vehicleid, String uuids, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "vehicleid", vehicleid);
		JSONHelper.putString(body, "uuids", uuids);
		return this.sendRequestAttachSequence(Command.ID_approveMyVehicle, body, attachment);
	}

	public int queryUserImpressList(long tuserid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserid);
		return this.sendRequestAttachSequence(Command.ID_queryUserImpressList, body, attachment);
	}

	public int updateUserRegisterInfo(UserInfo useInfo, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Unlike updateUserInfo, registration sends tags and leaves out sign and emotion; username
		// is again converted with UTF2Unicode.
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(useInfo.getUsername()));
		JSONHelper.putInt(body, "sex", useInfo.getSex());
		JSONHelper.putString(body, "birthday", useInfo.getBirthday());
		JSONHelper.putString(body, "tags", useInfo.getTags());
		JSONHelper.putString(body, "prov", useInfo.getProv());
		JSONHelper.putString(body, "city", useInfo.getCity());
		return this.sendRequestAttachSequence(Command.ID_updateUserRegisterInfo, body, attachment);
	}

	public int getUserAccount(long tuserid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Here tuserid is written as a string through String.valueOf, whereas every other request
		// in this class writes tuserid as a long.
		JSONHelper.putString(body, "tuserid", String.valueOf(tuserid));
		return this.sendRequestAttachSequence(Command.ID_getUserAccount, body, attachment);
	}

	public int setFefundAccount(String alipayaccount, String alipayname, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "alipayaccount", alipayaccount);
		JSONHelper.putString(body, "alipayname", alipayname);
		return this.sendRequestAttachSequence(Command.ID_SetFefundAccount, body, attachment);
	}

	public int refundAccountBalance(Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// An empty body from createPacketMessageBody is still sent, unlike
		// getUserNotificationConfig and removeBgPic, which use the body-less overload.
		return this.sendRequestAttachSequence(Command.ID_RefundAccountBalance, body, attachment);
	}

	public int updatePayPassword(String pswd, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "paypasswd", UserHelper.desCrypto(pswd, UserHelper.finger));
		return this.sendRequestAttachSequence(Command.ID_updatePayPassword, body, attachment);
	}

	public int checkPayPassword(String pswd, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// The encoding matches updatePayPassword; only the command differs, ID_checkPayPassword.
		JSONHelper.putString(body, "paypasswd", UserHelper.desCrypto(pswd, UserHelper.finger));
		return this.sendRequestAttachSequence(Command.ID_checkPayPassword, body, attachment);
	}

	public int submitApproveInfo(int type, String addition, String uuid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "type", type);
		JSONHelper.putString(body, "addition", addition);
		JSONHelper.putString(body, "uuid", uuid);
		return this.sendRequestAttachSequence(Command.ID_submitApproveInfo, body, attachment);
	}

	public int prepareVip(int month, int paytype, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// month and paytype are sent as given; nothing here checks their ranges before the send.
		JSONHelper.putInt(body, "month", month);
		JSONHelper.putInt(body, "paytype", paytype);
		return this.sendRequestAttachSequence(Command.ID_prepareVip, body, attachment);
	}

	public int getVipOnlinePayResult(long orderid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "orderid", orderid);
		return this.sendRequestAttachSequence(Command.ID_getVipOnlinePayResult, body, attachment);
	}

}
