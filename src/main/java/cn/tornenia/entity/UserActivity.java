/*
 * Maps one party the user joined onto the user_activity table through @Table and @Column, in the
 * same layout as UserGroup with activityid in place of groupid.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

/**
 * 用户参加的派对（user_activity表）
 */
@Table(name = "user_activity")
public class UserActivity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 所属用户 */
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;

	@Id
	@Column(name = "activityid", type = ColumnType.INTEGER)
	private long activityid;

	@Column(name = "activityname", type = ColumnType.TEXT)
	private String activityname;

	@Column(name = "blogo", type = ColumnType.TEXT)
	private String blogo;

	/** 消息设置：1接收提醒 */
	@Column(name = "config", type = ColumnType.INTEGER)
	private int config;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	/**
	 * An int whose comment names 1 as reminders on, the same convention as UserGroup.config.
	 */
	public int getConfig() {
		return config;
	}

	public void setConfig(int config) {
		this.config = config;
	}
}
