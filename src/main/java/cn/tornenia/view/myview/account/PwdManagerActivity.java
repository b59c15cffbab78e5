/*
 * Lets the user set or change the payment password; both happen in PwdModifyActivity. The row
 * label and the isset extra both come from SysInfo's has-password flag, where 1 means a password
 * exists.
 */
package cn.tornenia.view.myview.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.SysInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 密码管理：未设置支付密码时设置, 已设置时修改 (都在 PwdModifyActivity 中完成)
 */
public class PwdManagerActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_manager);
		aq.id(R.id.tv_header_title).text(R.string.account_party_pwdmanager);
		aq.id(R.id.iv_header_back).clicked(this);
		aq.id(R.id.rl_pay_pwd).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so the label switches from set to modify after returning
		// from PwdModifyActivity.
		aq.id(R.id.tv_pay_pwd).text(SysInfo.getHasPayPasswd() == 1
				? R.string.lb_pwd_manager_modify : R.string.lb_pwd_manager_set);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.rl_pay_pwd:
			Intent intent = new Intent(this, PwdModifyActivity.class);
			// isset is true whenever the flag is anything other than 1, the same test that picks
			// the set label; for example, a flag of 0 gives true.
			intent.putExtra("isset", SysInfo.getHasPayPasswd() != 1);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
}
