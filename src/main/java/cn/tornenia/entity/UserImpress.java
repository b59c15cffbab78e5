/*
 * Holds one impression tag: its text, id, kind and the number of times it was applied.
 */
package cn.tornenia.entity;

/**
 * 印象标签
 */
public class UserImpress extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 标签文字 */
	private String tag;

	private int tagid;

	/** praise/scoff */
	private String type;

	/** 被标记次数 */
	private int ntag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	/**
	 * A String, not an int code like the type fields of the other entities here.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNtag() {
		return ntag;
	}

	public void setNtag(int ntag) {
		this.ntag = ntag;
	}
}
