// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.sso.UMSsoHandler): the single-sign-on handler of a platform client.
package com.umeng.socialize.sso;

/** The platform's client app is not installed on this device. */
public class UMSsoHandler {

	public boolean isClientInstalled() {
		return false;
	}
}
