/*
 * Plain holder for one account-page row: an icon resource id, an int type and a display name, all
 * set and read without checks.
 */
package cn.tornenia.entity.vo;

/**
 * 账户页的一项
 */
public class AccountItem {

	/** 图标资源id */
	private int icId;

	/** 项目类型 */
	private int type;

	/** 项目名称 */
	private String itemName;

	public int getIcId() {
		return icId;
	}

	public void setIcId(int icId) {
		this.icId = icId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
