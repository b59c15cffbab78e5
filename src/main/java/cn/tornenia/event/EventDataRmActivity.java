/*
 * Party chat event holding a message row id and the activity id. Both longs are fixed at
 * construction and have getters only, so the event cannot change after it is posted.
 */
package cn.tornenia.event;

/**
 * 收到或生成派对聊天消息：msgid为activity_chat中的行
 */
public class EventDataRmActivity extends EventDataBase {

	public static final String NAME = "EventDataRmActivity";

	private long msgid;

	private long activityid;

	public EventDataRmActivity(String aName, long msgid, long activityid) {
		super(aName);
		this.msgid = msgid;
		this.activityid = activityid;
	}

	public long getMsgid() {
		return msgid;
	}

	public long getActivityid() {
		return activityid;
	}
}
