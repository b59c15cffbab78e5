/*
 * Private chat event whose two longs, the row id and the other user's id, are set once in the
 * constructor and exposed through getters only.
 */
package cn.tornenia.event;

/**
 * 收到或生成私聊消息：rowId为user_message中的行，tuserId为对方
 */
public class EventDataRmPrivate extends EventDataBase {

	public static final String NAME = "EventDataRmPrivate";

	private long rowId;

	private long tuserId;

	public EventDataRmPrivate(String aName, long rowId, long tuserId) {
		super(aName);
		this.rowId = rowId;
		this.tuserId = tuserId;
	}

	public long getRowId() {
		return rowId;
	}

	public long getTuserId() {
		return tuserId;
	}
}
