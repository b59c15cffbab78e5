/*
 * Settings screen whose back, general, blacklist and logout views all send clicks to one onClick
 * switch. General and blacklist open their own screens. Logout first asks for confirmation, and
 * only the OK button calls logout. logout tells the server, clears local session data, finishes
 * the open screens and starts the login screen in a fresh task.
 */
package cn.tornenia.view.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.myview.BlockUserListActivity;

/**
 * 设置：通用(清空聊天记录)、黑名单、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private final String tag = "SettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		aq.id(R.id.tv_header_title).text(R.string.lb_setting_title);
		aq.id(R.id.iv_header_back).clicked(this);
		aq.id(R.id.rl_setting_general).clicked(this);
		aq.id(R.id.rl_setting_blacklist).clicked(this);
		aq.id(R.id.btn_setting_logout).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.rl_setting_general:
			startActivity(new Intent(this, SubMenuGeneralActivity.class));
			break;
		case R.id.rl_setting_blacklist:
			startActivity(new Intent(this, BlockUserListActivity.class));
			break;
		case R.id.btn_setting_logout:
			// Cancel passes a null listener, so it only dismisses the dialog.
			new AlertDialog.Builder(this).setMessage(R.string.lb_setting_logout_confirm)
					.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton(R.string.lb_CANCEL, null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 通知服务器注销, 清掉本地登录信息, 关闭所有界面后回到登录页
	 */
	private void logout() {
		// Any failure of the server call is logged and ignored, so the local logout still happens.
		try {
			BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
			busiRequest.appLogout(null);
		} catch (Exception e) {
			LogUtil.error(tag, "appLogout failed: " + e);
		}
		// Local session data is cleared before the login screen is started.
		SysInfo.destory();
		UIHelper.finishAllActivity();
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK starts login as the root of a new task, so back cannot return
		// to screens of the old session.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
