/*
 * Wraps the user's account data, which here is only a coupon list.
 */
package cn.tornenia.entity;

import cn.tornenia.entity.activity.CouponsInfo;

import java.util.List;

/**
 * 用户账户
 */
public class UserAccount extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 优惠券 */
	private List<CouponsInfo> coupons;

	/**
	 * Null until setCoupons is called, and the list passed in is stored as given.
	 */
	public List<CouponsInfo> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<CouponsInfo> coupons) {
		this.coupons = coupons;
	}
}
