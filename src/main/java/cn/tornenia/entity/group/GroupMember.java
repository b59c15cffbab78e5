/*
 * Wraps a UserInfo with per-group data for a member of a group or party: a role code, a group
 * nickname and a long sort value.
 */
package cn.tornenia.entity.group;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 群/派对成员
 */
public class GroupMember extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private UserInfo userInfo;

	/** 0成员 1管理员 2群主 */
	private int type;

	/** 群昵称 */
	private String alias;

	/** 排序值 */
	private long value;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public long getValue() {
		return value;
	}

	/**
	 * value is a long ordering key; this class only stores it and never sorts by it.
	 */
	public void setValue(long value) {
		this.value = value;
	}
}
