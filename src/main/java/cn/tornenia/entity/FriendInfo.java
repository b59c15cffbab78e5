/*
 * Holds one friend's profile fields, source, status and an attached UserInfo.
 */
package cn.tornenia.entity;

/**
 * 好友
 */
public class FriendInfo extends BaseEntity {

	/**
	 * Fixed at 1L; changing it stops instances serialized under the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	private long userid;

	private String username;

	private String shead;

	private int sex;

	/** 来源 */
	private int src;

	private int status;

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

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Created along with the object, so this is non-null unless setUserInfo was given null.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Replaces the default object, and null is accepted without a check.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
