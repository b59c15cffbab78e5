/*
 * Maps one group membership onto user_group. UserGroupAdapter writes the same column names by hand
 * through ContentValues, so renaming a @Column here also means renaming it there.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

/**
 * 用户加入的群（user_group表）
 */
@Table(name = "user_group")
public class UserGroup extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 所属用户 */
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;

	/**
	 * queryUserGroupById passes a groupid to queryById along with this class, while the adapter's
	 * other methods match rows on userid and groupid together.
	 */
	@Id
	@Column(name = "groupid", type = ColumnType.INTEGER)
	private long groupid;

	@Column(name = "groupname", type = ColumnType.TEXT)
	private String groupname;

	@Column(name = "blogo", type = ColumnType.TEXT)
	private String blogo;

	@Column(name = "intro", type = ColumnType.TEXT)
	private String intro;

	/** 群昵称 */
	@Column(name = "alias", type = ColumnType.TEXT)
	private String alias;

	/** 消息设置：1接收提醒 */
	@Column(name = "config", type = ColumnType.INTEGER)
	private int config;

	/** 状态 */
	@Column(name = "state", type = ColumnType.INTEGER)
	private int state;

	/**
	 * updateUserGroups writes its own userid argument, not this field, into the userid column.
	 */
	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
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

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Written alone by updateGroupChatConfig, or together with the other columns by
	 * updateUserGroups.
	 */
	public int getConfig() {
		return config;
	}

	public void setConfig(int config) {
		this.config = config;
	}

	/**
	 * Copied into the row by updateUserGroups along with the other columns.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
