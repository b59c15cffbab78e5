/*
 * Holds one private message with the sender's display fields, content, two timestamps,
 * relationship flags and a position.
 */
package cn.tornenia.entity;

/**
 * 发送的私聊消息
 */
public class UserMessage extends BaseEntity {

	/**
	 * Fixed at 1L; changing it stops instances serialized under the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/** 发送者 */
	private int ower;

	/** 接收者 */
	private long tuserid;

	private String username;

	private String shead;

	private int sex;

	/**
	 * Kept as text, as in BlackInfo.
	 */
	private String birthday;

	/** 来源 */
	private int src;

	/**
	 * An int code whose values this class does not define or check.
	 */
	private int type;

	private String content;

	private String subcontent;

	/** 秒 */
	private long time;

	/** 毫秒 */
	private long ltime;

	/** 是否好友 */
	private int isFriend;

	/** 是否首次搭讪 */
	private int isFirstChat;

	private int seattype;

	private String seat;

	/**
	 * Together with lat, a double coordinate pair, as in UserLocation.
	 */
	private double lng;

	private double lat;

	public int getOwer() {
		return ower;
	}

	public void setOwer(int ower) {
		this.ower = ower;
	}

	public long getTuserid() {
		return tuserid;
	}

	public void setTuserid(long tuserid) {
		this.tuserid = tuserid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubcontent() {
		return subcontent;
	}

	public void setSubcontent(String subcontent) {
		this.subcontent = subcontent;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * The millisecond counterpart of time, which is in seconds: for the same instant, an ltime of
	 * 5250 matches a time of 5 after integer division by 1000.
	 */
	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}

	/**
	 * An int flag rather than a boolean, like isFirstChat, so any non-zero value is possible.
	 */
	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getIsFirstChat() {
		return isFirstChat;
	}

	public void setIsFirstChat(int isFirstChat) {
		this.isFirstChat = isFirstChat;
	}

	/**
	 * An int code whose values this class does not define or check.
	 */
	public int getSeattype() {
		return seattype;
	}

	public void setSeattype(int seattype) {
		this.seattype = seattype;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
