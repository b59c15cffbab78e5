/*
 * Describes a fund raise: the total and collected amounts in cents, the number of shares and
 * shares collected, the share size, a deadline, a status, the initiator's UserInfo and the raw
 * participant JSON in list. getRaiseFundUserInfos turns list into participant objects. From each
 * flat JSON object it reads the participant fields and the nested user fields separately.
 */
package cn.tornenia.entity.raisefund;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 凑份子
 */
public class RaisefundInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long fundid;

	/** 总额（分） */
	private int amount;

	/** 已凑（分） */
	private int amountrecv;

	/** 份数 */
	private int num;

	/** 已凑份数 */
	private int numrecv;

	private String content;

	/** 每份金额（分） */
	private int money;

	/** 截止时间 */
	private long expiretime;

	/** 0进行中 */
	private int status;

	/**
	 * funded is a bare int that nothing here reads or derives.
	 */
	private int funded;

	/** 参与者，JSON数组原文 */
	private String list;

	/** 发起者 */
	private UserInfo userInfo;

	public long getFundid() {
		return fundid;
	}

	public void setFundid(long fundid) {
		this.fundid = fundid;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getAmountrecv() {
		return amountrecv;
	}

	public void setAmountrecv(int amountrecv) {
		this.amountrecv = amountrecv;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNumrecv() {
		return numrecv;
	}

	public void setNumrecv(int numrecv) {
		this.numrecv = numrecv;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public long getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(long expiretime) {
		this.expiretime = expiretime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFunded() {
		return funded;
	}

	public void setFunded(int funded) {
		this.funded = funded;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 解析list得到参与者列表；list为空时返回null
	 */
	public List<RaiseFundUserInfo> getRaiseFundUserInfos() {
		// A blank list gives null, not an empty list, so callers check for null before iterating.
		if (StringUtility.isBlank(list)) {
			return null;
		}
		List<RaiseFundUserInfo> userInfos = new ArrayList<RaiseFundUserInfo>();
		// Each call parses list again and returns new objects; nothing is cached.
		JSONArray jsonArray = JSONHelper.string2JSONArray(list);
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element is cast to JSONObject, so an element that is not an object throws
			// ClassCastException.
			JSONObject item = (JSONObject) JSONHelper.getObject(jsonArray, i);
			// Two beans come from the same object. The participant bean gets the key names money,
			// recvmoney, status and time. The user bean gets userid, username, shead, sex and
			// birthday.
			RaiseFundUserInfo raiseFundUserInfo = JSONHelper.json2Bean(item,
					RaiseFundUserInfo.class, "money", "recvmoney", "status", "time");
			UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class,
					"userid", "username", "shead", "sex", "birthday");
			// Links the user to the participant, so each entry carries both its amounts and the
			// profile of whoever contributed.
			raiseFundUserInfo.setUserInfo(userInfo);
			userInfos.add(raiseFundUserInfo);
		}
		return userInfos;
	}
}
