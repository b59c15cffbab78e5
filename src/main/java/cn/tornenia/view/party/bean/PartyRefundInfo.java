/*
 * One choice in a party refund or payment list: pay_id is compared with the list's selected id,
 * and pay_title is the text shown for it.
 */
package cn.tornenia.view.party.bean;

import java.io.Serializable;

/**
 * 派对退款/支付方式的一项：编号和名称
 */
public class PartyRefundInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pay_id;

	private String pay_title;

	public PartyRefundInfo() {
	}

	public PartyRefundInfo(int pay_id, String pay_title) {
		this.pay_id = pay_id;
		this.pay_title = pay_title;
	}

	public int getPay_id() {
		return pay_id;
	}

	public void setPay_id(int pay_id) {
		this.pay_id = pay_id;
	}

	public String getPay_title() {
		return pay_title;
	}

	public void setPay_title(String pay_title) {
		this.pay_title = pay_title;
	}
}
