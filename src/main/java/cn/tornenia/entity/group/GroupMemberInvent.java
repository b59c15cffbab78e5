/*
 * Holds one request to join a group: the applicant's id, name and shead, the target group's id and
 * name, the request text, a time in seconds and a status code.
 */
package cn.tornenia.entity.group;

import cn.tornenia.entity.BaseEntity;

/**
 * 入群申请
 */
public class GroupMemberInvent extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The applicant's details are flat fields here, rather than a UserInfo object as the message
	 * classes use.
	 */
	private long userid;

	private String username;

	private String shead;

	private long groupid;

	private String groupname;

	/** 申请内容 */
	private String content;

	/** 秒 */
	private long time;

	/** 处理状态 */
	private int status;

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

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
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

	/**
	 * status is a bare int with no named constants here, and it reads 0 until a value is set.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
