/*
 * Builds the club request packets: club info, sign-in, member and avatar queries, group chat,
 * matching, notification and seat settings, and Wi-Fi reports. Each method gets a body from the
 * inherited createPacketMessageBody and copies arguments or entity getters into it through
 * JSONHelper under fixed keys. It then passes the body, a Command id and the caller's attachment
 * to sendRequestAttachSequence. Both sendMessageInClub overloads use the same Command id but fill
 * the body differently, and the UserMessage overload discards the send result. The class keeps no
 * fields, so the calls share no state here.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.common.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//活动业务
public class ClubRequestImpl extends BaseRequest implements ClubRequest{
	
	/**
	 * 活动信息
	 * @para {long}   clubid  clubid
	 */
	@Override
	public int queryClubInfo(long clubid, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "clubid", clubid);
		return this.sendRequestAttachSequence(Command.ID_queryClubInfo, body, attachment);
	}

	/**
	 * 进入活动签到
	 * @para {long}   clubid  clubid
	 * @para {int}    type    签到类型
	 */
	@Override
	public int signInClub(long clubid, int type, UserInfo userInfo, Object... attachment) throws NetworkException {
		// userInfo must be non-null. Only sex, avatar and username are taken from it, and the
		// username is passed through UserHelper.UTF2Unicode.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "clubid", clubid);
		JSONHelper.putInt(body, "type", type);
		JSONHelper.putInt(body, "sex", userInfo.getSex());
		JSONHelper.putString(body, "shead", userInfo.getShead());
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
		return this.sendRequestAttachSequence(Command.ID_signInClub, body, attachment);
	}

	/**
	 * 查询某活动中的用户
	 * @para {long}   clubid  clubid
	 * @para {int}    sex     性别
	 * @para {long}   lasttime  未发送
	 */
	@Override
	public int queryUserInSomeClub(long clubid, int sex, long lasttime, Pagination page, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Paging is passed as the page argument to the send call, not as body fields.
		JSONHelper.putLong(body, "clubid", clubid);
		JSONHelper.putInt(body, "sex", sex);
		return this.sendRequestAttachSequence(Command.ID_queryUserInSomeClub, body, page, attachment);
	}

	/**
	 * 查找俱乐部签到用户
	 */
	@Override
	public int getClubUserSignIn(Object... attachment) throws NetworkException {
		// No body is sent, only the command and attachment.
		return this.sendRequestAttachSequence(Command.ID_getClubUserSignIn, attachment);
	}

	/**
	 * 群聊天开关
	 * @para {long}   clubid  clubid
	 * @para {int}    status  状态
	 */
	@Override
	public int joinClubChat(long clubid, int status, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "clubid", clubid);
		// status is put as given; the method does not interpret it.
		JSONHelper.putInt(body, "status", status);
		return this.sendRequestAttachSequence(Command.ID_joinClubChat, body, attachment);
	}

	/**
	 * 群聊天
	 */
	@Override
	public int sendMessageInClub(long clubid, String username, String shead, int sex, String content, int type, long time, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// seq comes from SysInfo.getCurrentTime() at build time, separate from the caller's time
		// value put below.
		JSONHelper.putLong(body, "seq", SysInfo.getCurrentTime());
		JSONHelper.putLong(body, "clubid", clubid);
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(username));
		JSONHelper.putString(body, "shead", shead);
		JSONHelper.putInt(body, "sex", sex);
		JSONHelper.putString(body, "content", content);
		JSONHelper.putInt(body, "type", type);
		JSONHelper.putLong(body, "time", time);
		return this.sendRequestAttachSequence(Command.ID_sendMessageInClub, body, attachment);
	}
	
	@Override
	public void sendMessageInClub(int privateValue,long clubid, UserMessage msg,Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Here seq and time both come from msg.getTime(), so two messages with the same time share
		// a seq. The int from the send is not returned.
		JSONHelper.putLong(body, "seq", msg.getTime());
		JSONHelper.putLong(body, "clubid", clubid);
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(msg.getUsername()));
		JSONHelper.putString(body, "shead", msg.getShead());
		JSONHelper.putInt(body, "sex", msg.getSex());
		JSONHelper.putString(body, "content", msg.getContent());
		JSONHelper.putInt(body, "type", msg.getType());
		JSONHelper.putLong(body, "time", msg.getTime());
		// Beyond the fields of the other overload, this one also sends ltime, the seat details,
		// birthday and position.
		JSONHelper.putLong(body, "ltime", msg.getLtime());
		JSONHelper.putInt(body, "seattype", msg.getSeattype());
		JSONHelper.putString(body, "seat", msg.getSeat());
		JSONHelper.putString(body, "birthday", msg.getBirthday());
		JSONHelper.putDouble(body, "lng", msg.getLng());
		JSONHelper.putDouble(body, "lat", msg.getLat());
		this.sendRequestAttachSequence(Command.ID_sendMessageInClub, body, attachment);
		
	}

	@Override
	public int queryUserHeadInSameClub(long clubid, long lasttime, int sex, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "clubid", clubid);
		// Unlike queryUserInSomeClub, lasttime is written into the body here, and no Pagination is
		// used.
		JSONHelper.putLong(body, "lasttime", lasttime);
		JSONHelper.putInt(body, "sex", sex);
		return this.sendRequestAttachSequence(Command.ID_queryUserHeadInSameClub, body, attachment);
	}

	/**
	 * 匹配用户
	 * @para {long}     clubid    聚会id
	 * @para {long}     tuserid   收到匹配用户id
	 * @para {String}   shead     小头像
	 * @para {String}   username  用户昵称
	 * @para {int}      sex       用户性别
	 * @para {int}      type      匹配类型
	 */
	@Override
	public int sendMatchUserInClub(long clubid, long tuserid, String shead, String username, int sex, int type, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// All six values are copied straight into the body; shead and username are whatever the
		// caller passes.
		JSONHelper.putLong(body, "clubid", clubid);
		JSONHelper.putLong(body, "tuserid", tuserid);
		JSONHelper.putString(body, "shead", shead);
		JSONHelper.putString(body, "username", username);
		JSONHelper.putInt(body, "sex", sex);
		JSONHelper.putInt(body, "type", type);	
		return this.sendRequestAttachSequence(Command.ID_sendMatchUserInClub, body, attachment);
	}

	/**
	 *  设置俱乐部提醒
	 * @para {long}  clubid    聚会id
	 * @para {int}   match     推送消息提示
	 * @para {int}   chat      群聊天提醒
	 */
	@Override
	public int setNotificationInClub(long clubid, int match, int chat, Object... attachment) throws NetworkException {
		// One request carries both switches, so a caller changing only match must still supply the
		// chat value, and the reverse.
		JSONObject bodyMatch = createPacketMessageBody();
		JSONHelper.putLong(bodyMatch, "clubid", clubid);
		JSONHelper.putInt(bodyMatch, "match", match);
		JSONHelper.putInt(bodyMatch, "chat", chat);
		return this.sendRequestAttachSequence(Command.ID_setNotificationInClub, bodyMatch, attachment);
	}
	
	/**
	 * 点击坐标后坐标状态变化
	 * @param clubid  聚会id
	 * @param seattype  选择的座位类型
	 * @param seat 选择的座位位置
	 * @param attachment 传递的参数
	 */
	@Override
	public int setSeatInClub(long clubid, int seattype, String seat, Object... attachment) throws NetworkException {
		JSONObject clubSeat = createPacketMessageBody();
		// seattype and seat are sent as given; neither is checked against the other.
		JSONHelper.putLong(clubSeat, "clubid", clubid);
		JSONHelper.putInt(clubSeat, "seattype", seattype);
		JSONHelper.putString(clubSeat, "seat", seat);
		return this.sendRequestAttachSequence(Command.ID_setSeatInClub, clubSeat, attachment);
	}

	/**
	 * 上报visit的wifi信息到服务器
	 * @param clubid  聚会id
	 * @param userLocation 用户位置信息
	 * @param wifiList 上报AP的数据
	 * @param attachment 传递参数
	 * @throws NetworkException
	 */
	@Override
	public int reportClubWifiInfo(long clubid, UserLocation userLocation, List<WifiInfo> wifiList, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// userLocation must be non-null, since citycode, lng and lat are read from it.
		JSONHelper.putLong(body, "clubid", clubid);
		JSONHelper.putString(body, "citycode", userLocation.getCitycode());
		JSONHelper.putDouble(body, "lng", userLocation.getLng());
		JSONHelper.putDouble(body, "lat", userLocation.getLat());
		
		// wifi信息
		JSONArray jsonArray = new JSONArray();
		// A null wifiList still yields an empty "list" array; the key is not left out.
		if (wifiList != null) {
			for (int i = 0; i < wifiList.size(); i++) {
				WifiInfo wifiInfo = wifiList.get(i);
				JSONObject wifiobj = new JSONObject();
				JSONHelper.putString(wifiobj, "ssid", wifiInfo.getSsid());
				JSONHelper.putString(wifiobj, "bssid", wifiInfo.getBssid());
				// The boolean is mapped to 1 or 0, so one connected AP and one other AP give
				// entries with connected 1 and connected 0.
				if(wifiInfo.isConnected()){
					JSONHelper.putInt(wifiobj, "connected", 1);
				}else {
					JSONHelper.putInt(wifiobj,"connected", 0);
				}
				JSONHelper.putInt(wifiobj, "level", wifiInfo.getLevel());
				jsonArray.put(wifiobj);
			}
		}
		
		// "list" is added after the loop, so it holds one object per wifiList entry, in list
		// order.
		JSONHelper.putObject(body, "list", jsonArray);
				
		return this.sendRequestAttachSequence(Command.ID_reportClubWifiInfo, body, attachment);
	}
}
