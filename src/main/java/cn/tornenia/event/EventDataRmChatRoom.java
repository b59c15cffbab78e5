/*
 * Chat-room event holding a row id and a room id. Both longs are set in the constructor and
 * exposed only through getters.
 */
package cn.tornenia.event;

/**
 * 收到或生成聊天室消息：rowid为chat_room中的行
 */
public class EventDataRmChatRoom extends EventDataBase {

	public static final String NAME = "EventDataRmChatRoom";

	private long rowid;

	private long roomid;

	public EventDataRmChatRoom(String aName, long rowid, long roomid) {
		super(aName);
		this.rowid = rowid;
		this.roomid = roomid;
	}

	public long getRowid() {
		return rowid;
	}

	public long getRoomid() {
		return roomid;
	}
}
