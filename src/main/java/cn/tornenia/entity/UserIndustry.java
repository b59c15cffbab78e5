/*
 * Holds one industry choice as an int id with an icon string and description text.
 */
package cn.tornenia.entity;

/**
 * 行业
 */
public class UserIndustry extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private int id;

	private String icon;

	private String desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
