// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.controller.UMServiceFactory): gives the sign-in service, which has no platform behind it.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

/**
 * No WeChat client or sign-in platform is reachable here: the client counts as not installed, an
 * authorization starts and then fails, and a user-info request answers without info.
 */
public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService s = services.get(descriptor);
		if (s == null) {
			s = new Service();
			services.put(descriptor, s);
		}
		return s;
	}

	private static class Service implements UMSocialService {
		private final SocializeConfig config = new SocializeConfig();

		@Override
		public SocializeConfig getConfig() {
			return config;
		}

		@Override
		public void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
			listener.onStart(platform);
			listener.onError(new SocializeException(platform + " client is not installed"), platform);
		}

		@Override
		public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
			listener.onStart();
			listener.onComplete(-1, null);
		}
	}
}
