/*
 * Holds one popular user's profile fields, received-praise count, a follow flag and an optional
 * UserInfo.
 */
package cn.tornenia.entity;

/**
 * 人气用户
 */
public class PopularUserInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long userid;

	private String username;

	private String shead;

	private int sex;

	/** 被赞数 */
	private int npraise;

	/** 是否已关注 */
	private boolean attention;

	/**
	 * Has no default, so getUserInfo returns null until setUserInfo is called, unlike
	 * AttentionInfo, BlackInfo and FriendInfo.
	 */
	private UserInfo userInfo;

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

	public int getNpraise() {
		return npraise;
	}

	public void setNpraise(int npraise) {
		this.npraise = npraise;
	}

	/**
	 * A real boolean with an is-getter, while the other flags in these entities, such as contract,
	 * hot or isFriend, are ints.
	 */
	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
