// Stand-in for the pay SDK (com.pay.sdk.common.entity.PayParameter): what is to be paid.
package com.pay.sdk.common.entity;

public class PayParameter {

	private String body;
	private String subject;
	private String out_trade_no;
	private String price;

	public void setBody(String body) {
		this.body = body;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
