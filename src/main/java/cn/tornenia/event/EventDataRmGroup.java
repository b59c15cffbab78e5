/*
 * Group chat event holding a message row id and the group id. Both longs are set once in the
 * constructor and read through getters.
 */
package cn.tornenia.event;

/**
 * 收到或生成群聊消息：msgid为group_chat中的行
 */
public class EventDataRmGroup extends EventDataBase {

	public static final String NAME = "EventDataRmGroup";

	private long msgid;

	private long groupid;

	public EventDataRmGroup(String aName, long msgid, long groupid) {
		super(aName);
		this.msgid = msgid;
		this.groupid = groupid;
	}

	public long getMsgid() {
		return msgid;
	}

	public long getGroupid() {
		return groupid;
	}
}
