/*
 * Typing-state event holding the other user's id and an int type. Both are set once in the
 * constructor, with no range check on type.
 */
package cn.tornenia.event;

/**
 * 对方输入状态：type 1正在输入，0停止
 */
public class EventDataRTState extends EventDataBase {

	public static final String NAME = "EventDataRTState";

	private long tuserid;

	private int type;

	public EventDataRTState(String aName, long tuserid, int type) {
		super(aName);
		this.tuserid = tuserid;
		this.type = type;
	}

	public long getTuserid() {
		return tuserid;
	}

	public int getType() {
		return type;
	}
}
