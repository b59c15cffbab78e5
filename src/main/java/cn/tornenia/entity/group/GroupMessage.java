/*
 * Holds one outgoing group chat message: the group id, the sender's UserInfo, the sender's group
 * nickname, content, a type code, coordinates, and timestamps in seconds and milliseconds. Every
 * field is independent, so callers set time and ltime separately.
 */
package cn.tornenia.entity.group;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 发送的群聊消息
 */
public class GroupMessage extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long groupid;

	/** 发送者 */
	private UserInfo userInfo;

	/** 群昵称 */
	private String alias;

	private String content;

	/** 秒 */
	private long time;

	/** 毫秒 */
	private long ltime;

	private int type;

	private double lng;

	private double lat;

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * alias travels with each message next to userInfo, so it can differ from the name inside
	 * userInfo.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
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
