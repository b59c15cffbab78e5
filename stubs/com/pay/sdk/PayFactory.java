// Stand-in for the pay SDK (com.pay.sdk.PayFactory): a billing stand-in; a payment stays unpaid.
package com.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

/**
 * No payment channel is reachable here: every payment answers fail() on the main looper, so
 * nothing is paid. Only a test's own call to setPaidForTest(true) makes payments answer success();
 * what the app grants is still decided by its server's order query.
 */
public class PayFactory {

	private static volatile boolean paid;

	/** For tests only: true makes the following payments answer success(). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** payType picks the channel (1 or 2); both answer alike here. */
	public static PayAPI createPayAPI(Activity activity, int payType, final PayResultListener listener) {
		return new PayAPI() {
			@Override
			public void pay(PayParameter parameter) {
				final boolean ok = paid;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							listener.success();
						} else {
							listener.fail();
						}
					}
				});
			}
		};
	}
}
