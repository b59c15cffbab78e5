/*
 * Describes a medal by its name key, display text, color string and explanatory intro.
 */
package cn.tornenia.entity;

/**
 * 勋章
 */
public class MedalInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 名称：vehicle/girl/group... */
	private String name;

	/** 显示文字 */
	private String display;

	/** 颜色 */
	private String color;

	/** 说明 */
	private String intro;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	/**
	 * Returned as the raw string; nothing in this class parses or checks the color.
	 */
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
