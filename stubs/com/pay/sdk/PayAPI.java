// Stand-in for the pay SDK (com.pay.sdk.PayAPI): one payment channel.
package com.pay.sdk;

import com.pay.sdk.common.entity.PayParameter;

public interface PayAPI {

	void pay(PayParameter parameter);
}
