/*
 * Holds one followed user: profile fields, a contact flag, follow and update times, and an
 * attached UserInfo.
 */
package cn.tornenia.entity;

/**
 * 关注的人
 */
public class AttentionInfo extends BaseEntity {

	/**
	 * Fixed at 1L; changing it stops instances serialized under the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	private long userid;

	private String username;

	private String shead;

	private int sex;

	/** 是否联系过 */
	private int contract;

	/**
	 * An int code like sex; this class gives it no fixed range.
	 */
	private int status;

	/** 关注时间（秒） */
	private long createtime;

	/** 最近更新时间 */
	private long latest_time;

	/** 上次查看时的更新时间 */
	private long old_time;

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

	public int getContract() {
		return contract;
	}

	public void setContract(int contract) {
		this.contract = contract;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getLatest_time() {
		return latest_time;
	}

	public void setLatest_time(long latest_time) {
		this.latest_time = latest_time;
	}

	public long getOld_time() {
		return old_time;
	}

	public void setOld_time(long old_time) {
		this.old_time = old_time;
	}

	/**
	 * The field starts as a new UserInfo, so this returns non-null unless setUserInfo was given
	 * null; PopularUserInfo and DynamicInfo start theirs as null instead.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Replaces the reference outright, so passing null undoes the non-null default created with
	 * the object.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
