// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.weixin.controller.UMWXHandler): adds WeChat to the sign-in service.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** Holds the WeChat app id and secret; the WeChat client is not installed here. */
public class UMWXHandler extends UMSsoHandler {

	private final String appId;
	private final String appSecret;
	private boolean refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void addToSocialSDK() {
	}

	public void setRefreshTokenAvailable(boolean available) {
		this.refreshTokenAvailable = available;
	}
}
