// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.controller.UMSocialService): the sign-in/share service.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Declares only these three calls; the Umeng SDK's own service also has sharing calls.
 */
public interface UMSocialService {

	SocializeConfig getConfig();

	void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

	void getPlatformInfo(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);
}
