/*
 * Shares a ShareInfo's content as plain text through an ACTION_SEND intent addressed to the WeChat
 * package, or shows a toast when that app is not installed. One lazily created, synchronized
 * singleton serves all callers.
 */
package cn.tornenia.view.component;

import android.app.Activity;
import android.content.Intent;

import cn.tornenia.common.util.AppUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.qiuou.R;

/**
 * 分享到第三方（微信）。未安装微信时提示无法分享
 */
public class CustomShareInstance {

	private static final String Tag = "CustomShareInstance";
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	private static CustomShareInstance instance;

	public static synchronized CustomShareInstance getInstance() {
		if (instance == null) {
			instance = new CustomShareInstance();
		}
		return instance;
	}

	/**
	 * @param type 分享渠道
	 */
	public void share(Activity activity, int type, ShareInfo shareInfo) {
		// type is only logged and does not change what is sent; shareInfo must not be null here.
		LogUtil.info(Tag, "share type = " + type + " infoid = " + shareInfo.getInfoid());
		if (!AppUtil.isInstall(activity, WEIXIN_PACKAGE)) {
			UIHelper.showToast(activity, R.string.views_share_not_installed);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// setPackage sends the intent to that one app instead of offering a chooser.
		intent.setPackage(WEIXIN_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, UserHelper.unicode2UTF(shareInfo.getContent()));
		activity.startActivity(intent);
	}
}
