/*
 * Event carrying a UserInfo set at construction. getUserInfo returns that same object, not a copy.
 */
package cn.tornenia.event;

import cn.tornenia.entity.UserInfo;

/**
 * 有人抢到了5秒聊
 */
public class EventDatarRceiveTakeupFivespot extends EventDataBase {

	public static final String NAME = "EventDatarRceiveTakeupFivespot";

	private UserInfo userInfo;

	public EventDatarRceiveTakeupFivespot(String aName, UserInfo userInfo) {
		super(aName);
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
