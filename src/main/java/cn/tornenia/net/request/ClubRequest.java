/*
 * Club-scoped operations: reading club info and members, sign-in, joining chat and sending
 * messages, matching users, notification and seat settings, and Wi-Fi reporting. Every method is
 * keyed by a club id, takes trailing attachment arguments and declares NetworkException. Eleven of
 * the twelve return an int.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.NetworkException;

import java.util.List;

/**
 * 俱乐部接口
 */
public interface ClubRequest {

	public int queryClubInfo(long clubid, Object... attachment) throws NetworkException;

	public int signInClub(long clubid, int type, UserInfo userInfo, Object... attachment) throws NetworkException;

	public int queryUserInSomeClub(long clubid, int sex, long lasttime, Pagination page, Object... attachment) throws NetworkException;

	public int getClubUserSignIn(Object... attachment) throws NetworkException;

	public int joinClubChat(long clubid, int status, Object... attachment) throws NetworkException;

	public int sendMessageInClub(long clubid, String username, String shead, int sex, String content, int type, long time, Object... attachment) throws NetworkException;

	/**
	 * Overload that takes an explicit privateValue and a whole UserMessage. Unlike the
	 * field-by-field form above, it returns nothing.
	 */
	public void sendMessageInClub(int privateValue, long clubid, UserMessage msg, Object... attachment) throws NetworkException;

	public int queryUserHeadInSameClub(long clubid, long lasttime, int sex, Object... attachment) throws NetworkException;

	public int sendMatchUserInClub(long clubid, long tuserid, String shead, String username, int sex, int type, Object... attachment) throws NetworkException;

	public int setNotificationInClub(long clubid, int match, int chat, Object... attachment) throws NetworkException;

	public int setSeatInClub(long clubid, int seattype, String seat, Object... attachment) throws NetworkException;

	/**
	 * Takes the same location and Wi-Fi list types as LocationRequest.reportLocation, plus the
	 * club id.
	 */
	public int reportClubWifiInfo(long clubid, UserLocation userLocation, List<WifiInfo> wifiList, Object... attachment) throws NetworkException;
}
