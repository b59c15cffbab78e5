/*
 * Club chat event with a row id, a club id and a boolean flag, all fixed in the constructor.
 * ReceiveMessageInClubAction posts it with the flag set to false.
 */
package cn.tornenia.event;

/**
 * 收到或生成俱乐部聊天消息：id为俱乐部聊天中的行
 */
public class EventDataRmClub extends EventDataBase {

	public static final String NAME = "EventDataRmClub";

	private long id;

	private long clubid;

	private boolean flag;

	public EventDataRmClub(String aName, long id, long clubid, boolean flag) {
		super(aName);
		this.id = id;
		this.clubid = clubid;
		this.flag = flag;
	}

	public long getId() {
		return id;
	}

	public long getClubid() {
		return clubid;
	}

	public boolean isFlag() {
		return flag;
	}
}
