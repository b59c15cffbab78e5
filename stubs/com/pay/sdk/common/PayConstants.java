// Stand-in for the pay SDK (com.pay.sdk.common.PayConstants): the payment notify addresses.
package com.pay.sdk.common;

public class PayConstants {

	/** Where Alipay reports a payment to the app's server. */
	public static String ALI_NOTIFY_URL;
	/** Where WeChat Pay reports a payment to the app's server. */
	public static String WX_NOTIFY_URL;
}
