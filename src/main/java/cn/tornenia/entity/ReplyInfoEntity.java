/*
 * Holds one reply to a feed post, either a comment or a praise according to type, with the
 * replier's display fields; DynamicInfo keeps lists of these for both kinds.
 */
package cn.tornenia.entity;

/**
 * 动态的评论/赞
 */
public class ReplyInfoEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, while infoid and the user ids are long.
	 */
	private int replyid;

	/** 动态id */
	private long infoid;

	private long userid;

	/** 被回复者 */
	private long tuserid;

	private String username;

	private String shead;

	private int sex;

	/** 秒 */
	private long time;

	/** 0评论 1赞 */
	private int type;

	private String content;

	/** 来源接口 */
	private int interfaceflag;

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	/**
	 * Points to the post replied to, the same id DynamicInfo keeps in infoid.
	 */
	public long getInfoid() {
		return infoid;
	}

	public void setInfoid(long infoid) {
		this.infoid = infoid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Only 0 and 1 are described; this class does not reject any other value.
	 */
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

	/**
	 * An int code with no range checked here.
	 */
	public int getInterfaceflag() {
		return interfaceflag;
	}

	public void setInterfaceflag(int interfaceflag) {
		this.interfaceflag = interfaceflag;
	}
}
