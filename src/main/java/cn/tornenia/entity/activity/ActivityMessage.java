/*
 * Holds one outgoing party chat message: the target activity id, the sender's UserInfo, content, a
 * type code, coordinates and two timestamps. time and ltime are separate fields in seconds and
 * milliseconds. Nothing here keeps them consistent, so whoever fills the message sets both.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 发送的派对聊天消息
 */
public class ActivityMessage extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long activityid;

	/** 发送者 */
	private UserInfo userInfo;

	private String content;

	/** 秒 */
	private long time;

	/** 毫秒 */
	private long ltime;

	private int type;

	private double lng;

	private double lat;

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Stores the given UserInfo reference as is, so later changes to that object show up here.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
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

	/**
	 * Coordinates stay 0.0 when never set.
	 */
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
