/*
 * Plain data holder for one emoji with unchecked getters and setters; FaceAdapter reads only id
 * and treats 0 as an empty cell.
 */
package cn.tornenia.view.component.Expression;

/**
 * 一个表情：图片资源id、对应字符、序号、类别（ExpressionUtil.Expression_*）
 */
public class MsgEmojiModle {

	/**
	 * Drawable resource id; 0, the default, means no image.
	 */
	private int id;
	private String character;
	private int index;
	private int category;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
