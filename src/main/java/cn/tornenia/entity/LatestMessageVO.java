/*
 * Carries one row of the recent-messages list: the stored message fields plus the other party's
 * name, avatar and sex. The class has no @Table or @Column annotations of its own.
 */
package cn.tornenia.entity;

import java.util.Date;

/**
 * 最近消息列表的一行：latest_message的内容加上对方的名称、头像、性别等
 */
public class LatestMessageVO extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long id;

	private int type;

	/** 分类，见LatestMessage.CATEGORY_* */
	private int category;

	/**
	 * Identifies the other side of the conversation, which targetName, shead and sex describe.
	 */
	private long targetId;

	/** 对方名称 */
	private String targetName;

	/** 消息内容概览 */
	private String content;

	/** 接收/发送时间 */
	private Date createTime;

	/**
	 * Carried together with abstractname; this class sets no rule linking the two.
	 */
	private long abstractid;

	private String abstractname;

	private String notification;

	/** 未读数 */
	private int unread;

	/** 头像 */
	private String shead;

	private int sex;

	/** 聊天室标签 */
	private int tagid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public long getTargetId() {
		return targetId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * A java.util.Date, whereas DynamicInfo, ReplyInfoEntity and UserMessage keep their times as
	 * long seconds, so a conversion is needed before comparing.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Stores the caller's Date reference without copying it, so later changes to that Date show
	 * through this object.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public long getAbstractid() {
		return abstractid;
	}

	public void setAbstractid(long abstractid) {
		this.abstractid = abstractid;
	}

	public String getAbstractname() {
		return abstractname;
	}

	public void setAbstractname(String abstractname) {
		this.abstractname = abstractname;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	/**
	 * The count for this row alone; an int, so it cannot go below zero only if callers never set
	 * it that way.
	 */
	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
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

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}
}
