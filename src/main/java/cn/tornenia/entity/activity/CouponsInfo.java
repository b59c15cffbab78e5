/*
 * Describes one coupon: its number, a type code, a cash value in cents, a discount factor and a
 * validity text. Only one of value and discount applies, depending on type.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.entity.BaseEntity;

/**
 * 优惠券
 */
public class CouponsInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 优惠券编号 */
	private long couponsid;

	/** 类型：1代金券，其他为折扣券 */
	private int type;

	/** 代金券面值（分） */
	private int value;

	/** 折扣，0.8为8折 */
	private double discount;

	/** 有效期 */
	private String validdate;

	public long getCouponsid() {
		return couponsid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * value is in whole cents, so 1000 means a 10.00 voucher; discount coupons use discount
	 * instead.
	 */
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getValiddate() {
		return validdate;
	}

	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}
}
