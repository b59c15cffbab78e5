/*
 * Red-packet claim event carrying six values set once in the constructor: target type and id, the
 * claimer's id and name, a finished value and the packet id.
 */
package cn.tornenia.event;

/**
 * 有人领取了红包：targettype/targetid为红包所在的会话
 */
public class EventDataReceiveGetRedPacket extends EventDataBase {

	public static final String NAME = "EventDataReceiveGetRedPacket";

	private int targettype;

	private long targetid;

	private long userid;

	private String username;

	/**
	 * finished is a plain int rather than a boolean, so whatever value the sender passes is kept
	 * as is.
	 */
	private int finished;

	private long packetid;

	public EventDataReceiveGetRedPacket(String aName, int targettype, long targetid, long userid, String username, int finished, long packetid) {
		super(aName);
		this.targettype = targettype;
		this.targetid = targetid;
		this.userid = userid;
		this.username = username;
		this.finished = finished;
		this.packetid = packetid;
	}

	public int getTargettype() {
		return targettype;
	}

	public long getTargetid() {
		return targetid;
	}

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public int getFinished() {
		return finished;
	}

	public long getPacketid() {
		return packetid;
	}
}
