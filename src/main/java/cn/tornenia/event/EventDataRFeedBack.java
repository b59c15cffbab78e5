/*
 * Receipt event pairing the other user's id with a message row id. Both longs are fixed at
 * construction and only read afterwards.
 */
package cn.tornenia.event;

/**
 * 私聊消息的回执：id为user_message中的行
 */
public class EventDataRFeedBack extends EventDataBase {

	public static final String NAME = "EventDataRFeedBack";

	private long tuserid;

	private long id;

	public EventDataRFeedBack(String aName, long tuserid, long id) {
		super(aName);
		this.tuserid = tuserid;
		this.id = id;
	}

	public long getTuserid() {
		return tuserid;
	}

	public long getId() {
		return id;
	}
}
