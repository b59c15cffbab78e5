// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.bean.SocializeConfig): the SDK's configuration.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private final UMSsoHandler ssoHandler = new UMSsoHandler();

	/** The handler for the platform's request code; no platform client is installed here. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler;
	}
}
