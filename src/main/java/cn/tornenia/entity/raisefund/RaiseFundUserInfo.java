/*
 * Records one participant in a fund raise: the user's UserInfo, the amount put in and the amount
 * received, both in cents, a status code and a time in seconds.
 */
package cn.tornenia.entity.raisefund;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 参与凑份子的用户
 */
public class RaiseFundUserInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * RaisefundInfo.getRaiseFundUserInfos fills money, recvmoney, status and time from the
	 * same-named JSON keys, then sets this field separately.
	 */
	private UserInfo userInfo;

	/** 投入（分） */
	private int money;

	/** 收到（分） */
	private int recvmoney;

	/** 0等待中 其他已结束 */
	private int status;

	/** 秒 */
	private long time;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getRecvmoney() {
		return recvmoney;
	}

	public void setRecvmoney(int recvmoney) {
		this.recvmoney = recvmoney;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
