// Stand-in for the pay SDK (com.pay.sdk.common.PayResultListener): the outcome of a payment.
package com.pay.sdk.common;

public interface PayResultListener {

	void success();

	void fail();

	void cancle();
}
