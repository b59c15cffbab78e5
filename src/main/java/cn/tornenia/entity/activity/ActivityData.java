/*
 * Holds the data used to sign up for a party: its id, name and cover, an open type, a sex value,
 * whether coupons apply, whether paying on the spot is allowed, and separate fees and rates for
 * men and women. It is a plain getter/setter holder with no checks or derived values.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.entity.BaseEntity;

/**
 * 派对报名数据
 */
public class ActivityData extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long activityid;

	private String activityname;

	private int opentype;

	private int sex;

	private int usecoupons;

	/** 女士费用（分） */
	private int costfemale;

	/** 男士费用（分） */
	private int costmale;

	private String cover;

	/** 女士折扣率 */
	private double ratefemale;

	/** 男士折扣率 */
	private double ratemale;

	private int payonspot;

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public int getOpentype() {
		return opentype;
	}

	public void setOpentype(int opentype) {
		this.opentype = opentype;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUsecoupons() {
		return usecoupons;
	}

	public void setUsecoupons(int usecoupons) {
		this.usecoupons = usecoupons;
	}

	/**
	 * Fees are whole cents kept in an int, so 5000 means 50.00. The int range caps a fee at
	 * 2147483647 cents.
	 */
	public int getCostfemale() {
		return costfemale;
	}

	public void setCostfemale(int costfemale) {
		this.costfemale = costfemale;
	}

	public int getCostmale() {
		return costmale;
	}

	public void setCostmale(int costmale) {
		this.costmale = costmale;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * Rates are doubles stored apart from the cent fees, and this class never combines the two.
	 */
	public double getRatefemale() {
		return ratefemale;
	}

	public void setRatefemale(double ratefemale) {
		this.ratefemale = ratefemale;
	}

	public double getRatemale() {
		return ratemale;
	}

	public void setRatemale(double ratemale) {
		this.ratemale = ratemale;
	}

	public int getPayonspot() {
		return payonspot;
	}

	public void setPayonspot(int payonspot) {
		this.payonspot = payonspot;
	}
}
