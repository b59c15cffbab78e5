/*
 * Maps the chat5_latestmsg table, keyed by userid (not auto-incremented) with a read status and a
 * creation time. username, shead and sex have no @Column, so they are not mapped to the table and
 * must be filled in separately.
 */
package cn.tornenia.entity.chat5;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.entity.BaseEntity;

import java.util.Date;

@Table(name="chat5_latestmsg")
public class Chat5LatestMessage extends BaseEntity{
	
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READED = 1;
	
	@Column(name="userid", type = ColumnType.INTEGER)
	@Id
	private long userid;
	
	@Column(name="status", type = ColumnType.INTEGER)
	private int status;
	
	private String username;
	private String shead;
	private int sex;
	
	@Column(name="createtime", type = ColumnType.INTEGER)
	private long createtime;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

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

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	
	/**
	 * Converts through Date.getTime, so createtime holds milliseconds since the epoch. A null Date
	 * throws NullPointerException.
	 */
	public void setCreatetime(Date createDate) {
		this.createtime = createDate.getTime();
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
