// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.weixin.view.WXCallbackActivity): the screen WeChat calls back into.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** WeChat never calls back here (no client is installed), so the screen just closes. */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
