/*
 * Holds one blocked user's profile fields, the time of blocking, and an attached UserInfo.
 */
package cn.tornenia.entity;

/**
 * 黑名单中的人
 */
public class BlackInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long userid;

	private String username;

	private String shead;

	private int sex;

	/**
	 * Kept as text; among the classes here only BlackInfo and UserMessage carry a birthday.
	 */
	private String birthday;

	private int status;

	/** 拉黑时间 */
	private long time;

	/** 用户资料，默认即有一个空的UserInfo供逐项填写 */
	private UserInfo userInfo = new UserInfo();

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Non-null from construction, as in AttentionInfo and FriendInfo; only setUserInfo(null) can
	 * make it null.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
