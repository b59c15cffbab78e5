/*
 * Holds one impression shown on a user's personal space: a tag id and the number of times it was
 * given (ntag), set and read through plain accessors.
 */
package cn.tornenia.entity;

/**
 * 个人空间中的印象
 */
public class UserSpaceImpress extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 次数 */
	private int ntag;

	/** 标签 */
	private String tagid;

	public int getNtag() {
		return ntag;
	}

	public void setNtag(int ntag) {
		this.ntag = ntag;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
}
