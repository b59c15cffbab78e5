/*
 * Holds one outgoing chat room message: the room id, name and logo, the sender's UserInfo,
 * content, a type code, coordinates, and timestamps in seconds (time) and milliseconds (ltime). It
 * only stores what it is given. The two timestamps are independent, so callers set both, and
 * coordinates that are never set stay 0.0.
 */
package cn.tornenia.entity.find;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 发送的聊天室消息
 */
public class ChatRoomMessage extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long roomid;

	/** 发送者 */
	private UserInfo userInfo;

	private String roomname;

	private String roomlogo;

	private String content;

	/** 秒 */
	private long time;

	/** 毫秒 */
	private long ltime;

	private int type;

	private double lng;

	private double lat;

	public long getRoomid() {
		return roomid;
	}

	public void setRoomid(long roomid) {
		this.roomid = roomid;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Keeps the passed UserInfo reference rather than a copy, so later edits to that object are
	 * visible here.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getRoomlogo() {
		return roomlogo;
	}

	public void setRoomlogo(String roomlogo) {
		this.roomlogo = roomlogo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Nothing derives time from ltime or the other way round.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
