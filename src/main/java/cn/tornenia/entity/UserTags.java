/*
 * Plain holder for a user tag: its id, display text, color and an int sex value, set and read only
 * through getters and setters, with no checks or derived values.
 */
package cn.tornenia.entity;

/**
 * 用户标签
 */
public class UserTags extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String tagid;

	private String tag;

	private String color;

	private int sex;

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
